package unnamed;

import android.content.Context;
import android.widget.Switch;

/** The on/off switch of the settings rows and pickers. */
public class SwitchControl extends Switch {
    public SwitchControl(Context context) {
        super(context);
    }
}
