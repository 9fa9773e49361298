package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of an activity's interface with its own lifecycle (fragment Fragment): its arguments, its instantiation error,
 * and the state, view and callbacks FragmentManagerImpl drives.
 */
public class Fragment {
    /** The arguments the fragment was created with, or null. */
    public Bundle arguments;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    /** The id of the fragment's layout tag, or of the parent view it was inflated under; 0 if none. */
    public int fragmentId;
    public String tag;
    /** True while the fragment's tag is part of the host's inflated layout. */
    public boolean inLayout;
    /** The state FragmentManagerImpl has moved the fragment to, from INITIALIZING (0) up to RESUMED. */
    public int state;
    /** The view onCreateView returned; null before it is created and after it is destroyed. */
    public View view;
    /** Subclasses set this to take part in the host's options menu. */
    public boolean hasOptionsMenu;

    // The callbacks FragmentManagerImpl calls; each does nothing until a subclass overrides it.
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onLowMemory() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    public void onOptionsMenuClosed(Menu menu) {
    }

    /**
     * Thrown when a fragment class can't be found or created.
     */
    public static class InstantiationException extends RuntimeException {
        public InstantiationException(String msg, Exception cause) {
            super(msg, cause);
        }
    }
}
