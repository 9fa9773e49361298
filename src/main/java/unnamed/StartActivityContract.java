package unnamed;

import android.content.Intent;

/** Starts an intent for a result and hands back an {@link ActivityResult} (StartActivityForResult). */
public final class StartActivityContract {
    public final Intent createIntent(Intent input) {
        return input;
    }

    public static ActivityResult parseResult(int resultCode, Intent data) {
        return new ActivityResult(resultCode, data);
    }
}
