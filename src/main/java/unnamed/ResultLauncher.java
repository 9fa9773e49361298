package unnamed;

import android.content.Intent;

/** Starts the activity of a registered result contract; the result comes back to its callback. */
public final class ResultLauncher {
    private final HostActivity activity;
    private final StartActivityContract contract;
    private final int requestCode;

    public ResultLauncher(HostActivity activity, StartActivityContract contract, int requestCode) {
        this.activity = activity;
        this.contract = contract;
        this.requestCode = requestCode;
    }

    public final void launch(Intent input) {
        this.activity.startActivityForResult(this.contract.createIntent(input), this.requestCode);
    }
}
