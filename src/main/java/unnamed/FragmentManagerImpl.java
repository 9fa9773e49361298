package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

/**
 * The manager of one host's fragments (fragment FragmentManagerImpl): keeps the host and its added fragments, moves
 * them through the lifecycle states as the host dispatches, and, as the host's LayoutInflater.Factory2, creates the
 * fragments that layouts name in fragment tags.
 */
public final class FragmentManagerImpl extends ListenerOwner implements LayoutInflater.Factory2 {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    /** android:name, android:id and android:tag of a fragment tag, in ascending attribute order. */
    static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

    public final ArrayList<Fragment> added = new ArrayList<>();
    /** Fragments added since the last execPendingActions; that call joins them to added at the current state. */
    public final ArrayList<Fragment> pending = new ArrayList<>();
    public int curState = INITIALIZING;
    public boolean stateSaved;
    public boolean destroyed;
    public FragmentHostCallbacks host;
    public FragmentHostCallbacks container;
    public Fragment parent;

    public void attachHost(FragmentHostCallbacks host, FragmentHostCallbacks container, Fragment parent) {
        if (this.host != null) {
            throw new IllegalStateException("Already attached");
        }
        this.host = host;
        this.container = container;
        this.parent = parent;
    }

    public LayoutInflater.Factory2 getLayoutInflaterFactory() {
        return this;
    }

    public void addFragment(Fragment fragment) {
        this.pending.add(fragment);
    }

    Fragment findFragmentById(int id) {
        for (Fragment f : this.added) {
            if (f.fragmentId == id) {
                return f;
            }
        }
        return null;
    }

    Fragment findFragmentByTag(String tag) {
        for (Fragment f : this.added) {
            if (tag.equals(f.tag)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Fails after saveAllState unless allowStateLoss; returns whether there was anything pending.
     */
    public boolean execPendingActions(boolean allowStateLoss) {
        if (!allowStateLoss && this.stateSaved) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        if (this.pending.isEmpty()) {
            return false;
        }
        ArrayList<Fragment> fragments = new ArrayList<>(this.pending);
        this.pending.clear();
        for (Fragment f : fragments) {
            this.added.add(f);
            moveToState(f, this.curState);
        }
        return true;
    }

    void createView(Fragment f) {
        f.view = f.onCreateView(LayoutInflater.from(this.host.context), null, null);
    }

    /**
     * Walks the fragment one state at a time up or down to newState, calling its callback for each step. The manager
     * keeps no per-fragment saved state, so the callbacks get a null bundle.
     */
    void moveToState(Fragment f, int newState) {
        while (f.state < newState) {
            switch (f.state) {
                case INITIALIZING:
                    f.onCreate(null);
                    break;
                case CREATED:
                    if (f.view == null) {
                        createView(f);
                    }
                    f.onActivityCreated(null);
                    break;
                case ACTIVITY_CREATED:
                    f.onStart();
                    break;
                default:
                    f.onResume();
                    break;
            }
            f.state++;
        }
        while (f.state > newState) {
            switch (f.state) {
                case RESUMED:
                    f.onPause();
                    break;
                case STARTED:
                    f.onStop();
                    break;
                case ACTIVITY_CREATED:
                    f.onDestroyView();
                    f.view = null;
                    f.inLayout = false;
                    break;
                default:
                    f.onDestroy();
                    break;
            }
            f.state--;
        }
    }

    void dispatchStateChange(int nextState) {
        this.curState = nextState;
        for (Fragment f : new ArrayList<>(this.added)) {
            moveToState(f, nextState);
        }
        execPendingActions(true);
    }

    public void dispatchCreate() {
        this.stateSaved = false;
        dispatchStateChange(CREATED);
    }

    public void dispatchActivityCreated() {
        this.stateSaved = false;
        dispatchStateChange(ACTIVITY_CREATED);
    }

    public void dispatchStart() {
        this.stateSaved = false;
        dispatchStateChange(STARTED);
    }

    public void dispatchResume() {
        this.stateSaved = false;
        dispatchStateChange(RESUMED);
    }

    public void dispatchPause() {
        dispatchStateChange(STARTED);
    }

    public void dispatchStop() {
        dispatchStateChange(ACTIVITY_CREATED);
    }

    public void dispatchDestroyView() {
        dispatchStateChange(CREATED);
    }

    public void dispatchDestroy() {
        this.destroyed = true;
        execPendingActions(true);
        dispatchStateChange(INITIALIZING);
        this.host = null;
        this.container = null;
        this.parent = null;
    }

    public void dispatchMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (Fragment f : this.added) {
            f.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    public void dispatchPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        for (Fragment f : this.added) {
            f.onPictureInPictureModeChanged(isInPictureInPictureMode);
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : this.added) {
            f.onConfigurationChanged(newConfig);
        }
    }

    public void dispatchLowMemory() {
        for (Fragment f : this.added) {
            f.onLowMemory();
        }
    }

    /**
     * Returns whether any fragment with an options menu added items; none do before CREATED.
     */
    public boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.curState < CREATED) {
            return false;
        }
        boolean show = false;
        for (Fragment f : this.added) {
            if (f.hasOptionsMenu) {
                show = true;
                f.onCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    public boolean dispatchPrepareOptionsMenu(Menu menu) {
        if (this.curState < CREATED) {
            return false;
        }
        boolean show = false;
        for (Fragment f : this.added) {
            if (f.hasOptionsMenu) {
                show = true;
                f.onPrepareOptionsMenu(menu);
            }
        }
        return show;
    }

    public boolean dispatchOptionsItemSelected(MenuItem item) {
        if (this.curState < CREATED) {
            return false;
        }
        for (Fragment f : this.added) {
            if (f.hasOptionsMenu && f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    public boolean dispatchContextItemSelected(MenuItem item) {
        if (this.curState < CREATED) {
            return false;
        }
        for (Fragment f : this.added) {
            if (f.onContextItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    public void dispatchOptionsMenuClosed(Menu menu) {
        if (this.curState < CREATED) {
            return;
        }
        for (Fragment f : this.added) {
            if (f.hasOptionsMenu) {
                f.onOptionsMenuClosed(menu);
            }
        }
    }

    /**
     * Saves each added fragment's class, arguments, id and tag, or returns null when there is none.
     */
    public Parcelable saveAllState() {
        execPendingActions(true);
        this.stateSaved = true;
        if (this.added.isEmpty()) {
            return null;
        }
        ArrayList<Bundle> fragments = new ArrayList<>();
        for (Fragment f : this.added) {
            Bundle fs = new Bundle();
            fs.putString("class", f.getClass().getName());
            fs.putBundle("arguments", f.arguments);
            fs.putInt("id", f.fragmentId);
            fs.putString("tag", f.tag);
            fragments.add(fs);
        }
        Bundle state = new Bundle();
        state.putParcelableArrayList("added", fragments);
        return state;
    }

    /**
     * Creates the saved fragments again; they join the manager at the next execPendingActions or dispatch.
     */
    public void restoreSaveState(Parcelable state) {
        if (state == null) {
            return;
        }
        ArrayList<Bundle> fragments = ((Bundle) state).getParcelableArrayList("added");
        for (Bundle fs : fragments) {
            Fragment f = wohumtn.sshnoyf(this.host.context, fs.getString("class"), fs.getBundle("arguments"));
            f.fragmentId = fs.getInt("id");
            f.tag = fs.getString("tag");
            addFragment(f);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return null;
        }
        String className = attrs.getAttributeValue(null, "class");
        TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
        if (className == null) {
            className = a.getString(0);
        }
        int id = a.getResourceId(1, View.NO_ID);
        String tag = a.getString(2);
        a.recycle();
        if (className == null || !FragmentLoader.isFragmentClass(context.getClassLoader(), className)) {
            return null;
        }
        // Fragments restored but not yet joined are joined first, so the layout finds them.
        execPendingActions(true);
        int containerId = parent != null ? parent.getId() : View.NO_ID;
        if (containerId == View.NO_ID && id == View.NO_ID && tag == null) {
            throw new IllegalArgumentException(attrs.getPositionDescription() + ": Must specify unique android:id, android:tag, or have a parent with an id for " + className);
        }
        Fragment fragment = id != View.NO_ID ? findFragmentById(id) : null;
        if (fragment == null && tag != null) {
            fragment = findFragmentByTag(tag);
        }
        if (fragment == null && containerId != View.NO_ID) {
            fragment = findFragmentById(containerId);
        }
        if (fragment == null) {
            fragment = wohumtn.sshnoyf(context, className, null);
            fragment.fragmentId = id != View.NO_ID ? id : containerId;
            fragment.tag = tag;
            fragment.inLayout = true;
            addFragment(fragment);
            execPendingActions(true);
        } else if (fragment.inLayout) {
            throw new IllegalArgumentException(attrs.getPositionDescription() + ": Duplicate id 0x" + Integer.toHexString(id) + ", tag " + tag + ", or parent id 0x" + Integer.toHexString(containerId) + " with another fragment for " + className);
        } else {
            fragment.inLayout = true;
        }
        // A layout needs the fragment's view now, so the fragment is brought to at least CREATED.
        moveToState(fragment, Math.max(this.curState, CREATED));
        if (fragment.view == null) {
            createView(fragment);
        }
        if (fragment.view == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        if (id != View.NO_ID) {
            fragment.view.setId(id);
        }
        if (fragment.view.getTag() == null) {
            fragment.view.setTag(tag);
        }
        return fragment.view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }
}
