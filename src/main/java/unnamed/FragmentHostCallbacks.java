package unnamed;

import android.content.Context;

/**
 * What hosts fragments, usually an activity (fragment FragmentHostCallback): its context and the manager of its
 * fragments. A host that also keeps a ViewModelOwner store can have its fragments' state restored.
 */
public class FragmentHostCallbacks {
    public final Context context;
    public final FragmentManagerImpl fragmentManager = new FragmentManagerImpl();

    public FragmentHostCallbacks(Context context) {
        this.context = context;
    }
}
