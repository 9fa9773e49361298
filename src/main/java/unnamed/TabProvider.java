/*
 * Base for providers that report whether they are active and supply views by position.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class TabProvider {

	public abstract boolean isActive();
	public abstract View getViewAt(int position);

	public wohumtn onCreatePanel(Context ctx, String id, Bundle state)
	{
		// Passes the arguments to wohumtn.sshnoyf, then returns null.
		wohumtn.sshnoyf(ctx, id, state);
		return null;
	}
}
