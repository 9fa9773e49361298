/*
 * Forwards lifecycle, configuration, menu and saved-state calls from a host to the
 * FragmentManagerImpl held by its FragmentHostCallbacks. The host field is the only state, and
 * each method reads host.fragmentManager at call time. Apart from the host check in
 * restoreSaveState2, no logic is added, so callers decide the order of dispatches and nothing here
 * checks it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class FragmentController {
   /**
    * Host whose fragmentManager receives every forwarded call; it is set once, in the constructor.
    */
   public final FragmentHostCallbacks host;

   public static FragmentController create(FragmentHostCallbacks callbacks) {
      // Null callbacks are passed to Preconditions.requireNotNullWithMessage with the message
      // "callbacks == null" before the controller is built.
      return new FragmentController((FragmentHostCallbacks)Preconditions.requireNotNullWithMessage(callbacks, "callbacks == null"));
   }

   public void attachHost(Fragment parent) {
      // The host fills both of the manager's first two parameters, followed by the parent
      // fragment.
      this.host.fragmentManager.attachHost(this.host, this.host, parent);
   }

   public View onCreateView2(View parent, String name, Context context, AttributeSet attrs) {
      // Delegates view creation for a tag name to the layout inflater factory supplied by the
      // manager.
      return this.host.fragmentManager.getLayoutInflaterFactory().onCreateView(parent, name, context, attrs);
   }

   /**
    * Unlike create, this constructor does no null check on callbacks.
    */
   public FragmentController(FragmentHostCallbacks callbacks) {
      this.host = callbacks;
   }

   public FragmentManagerImpl getFragmentManager() {
      return this.host.fragmentManager;
   }

   /**
    * Each lifecycle dispatch forwards one call; it returns nothing and tracks no state here.
    */
   public void dispatchCreate() {
      this.host.fragmentManager.dispatchCreate();
   }

   public void dispatchActivityCreated() {
      this.host.fragmentManager.dispatchActivityCreated();
   }

   public void dispatchStart() {
      this.host.fragmentManager.dispatchStart();
   }

   public void dispatchResume() {
      this.host.fragmentManager.dispatchResume();
   }

   public void dispatchPause() {
      this.host.fragmentManager.dispatchPause();
   }

   public void dispatchStop() {
      this.host.fragmentManager.dispatchStop();
   }

   public void dispatchDestroyView() {
      this.host.fragmentManager.dispatchDestroyView();
   }

   public void dispatchDestroy() {
      this.host.fragmentManager.dispatchDestroy();
   }

   public void dispatchMultiWindowModeChanged(boolean isInMultiWindowMode) {
      this.host.fragmentManager.dispatchMultiWindowModeChanged(isInMultiWindowMode);
   }

   public void dispatchPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
      this.host.fragmentManager.dispatchPictureInPictureModeChanged(isInPictureInPictureMode);
   }

   public void dispatchConfigurationChanged(Configuration newConfig) {
      this.host.fragmentManager.dispatchConfigurationChanged(newConfig);
   }

   public void dispatchLowMemory() {
      this.host.fragmentManager.dispatchLowMemory();
   }

   /**
    * The menu methods return the manager's boolean unchanged.
    */
   public boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      return this.host.fragmentManager.dispatchCreateOptionsMenu(menu, inflater);
   }

   public boolean dispatchPrepareOptionsMenu(Menu menu) {
      return this.host.fragmentManager.dispatchPrepareOptionsMenu(menu);
   }

   public boolean dispatchOptionsItemSelected(MenuItem item) {
      return this.host.fragmentManager.dispatchOptionsItemSelected(item);
   }

   public boolean dispatchContextItemSelected(MenuItem item) {
      return this.host.fragmentManager.dispatchContextItemSelected(item);
   }

   public void dispatchOptionsMenuClosed(Menu menu) {
      this.host.fragmentManager.dispatchOptionsMenuClosed(menu);
   }

   public boolean execPendingActions() {
      // Passes true to the manager and returns its boolean result as is.
      return this.host.fragmentManager.execPendingActions(true);
   }

   public void restoreSaveState2(Parcelable state) {
      // Restores state only when the host implements ViewModelOwner; any other host reaches
      // Requirements.fail and the manager is not touched.
      if (this.host instanceof ViewModelOwner) {
         this.host.fragmentManager.restoreSaveState(state);
         return;
      }

      Requirements.fail("Your FragmentHostCallback must implement ViewModelStoreOwner to call restoreSaveState(). Call restoreAllState()  if you're still using retainNestedNonConfig().");
   }

   public Parcelable saveAllState() {
      // The returned state is what restoreSaveState2 accepts to restore the manager.
      return this.host.fragmentManager.saveAllState();
   }
}
