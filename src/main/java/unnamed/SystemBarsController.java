/*
 * Sets a window's light status bar and light navigation bar appearance through a BarController.
 * Its one implementation, InsetsBarController, writes the legacy system UI visibility flags on the
 * decor view when it has a Window. It always writes the matching WindowInsetsController appearance
 * bits. Despite the parameter name, true turns the light appearance on.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class SystemBarsController {

	public final BarController barController;

	public SystemBarsController(Window window, View decor) {
		barController = new InsetsBarController(window, this);
	}

	public void setLightStatusBars(boolean isDark) {
		barController.setLightStatusBars(isDark);
	}

	public void setLightNavigationBars(boolean isDark) {
		barController.setLightNavigationBars(isDark);
	}

	public boolean isLightStatusBars() {
		return barController.isLightStatusBars();
	}

	public abstract static class BarController {

		public abstract void setLightStatusBars(boolean isDark);

		public abstract void setLightNavigationBars(boolean isDark);

		public abstract boolean isLightStatusBars();

	}

	public static class InsetsBarController extends BarController {

		public final WindowInsetsController insetsController;
		public final SystemBarsController owner;
		public Window window;

		public final android.util.ArrayMap stateHolder = new android.util.ArrayMap();

		/**
		 * This constructor also keeps the window so the legacy flags are updated. The
		 * controller-only one leaves window null, so only appearance bits change.
		 */
		public InsetsBarController(Window window, SystemBarsController owner) {
			this(window.getInsetsController(), owner);
			this.window = window;
		}

		public InsetsBarController(WindowInsetsController insetsController, SystemBarsController owner) {
			this.insetsController = insetsController;
			this.owner = owner;
		}

		@Override
		public void setLightStatusBars(boolean isDark) {
			// The legacy flag and the appearance bit are changed together, so views that use
			// either API see the same state.
			if (isDark) {
				if (window != null) addSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

			} else {
				if (window != null) clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				// The mask limits the change to the light status bar bit. Passing 0 clears it and
				// leaves the other appearance bits as they are.
				insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
			}
		}

		@Override
		public void setLightNavigationBars(boolean isDark) {
			if (isDark) {
				if (window != null) addSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				insetsController.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);

			} else {
				if (window != null) clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
			}
		}

		/**
		 * Clears only the given bits and keeps every other visibility flag.
		 */
		public void clearSystemUiFlag(int value) {
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~value);
		}

		public void addSystemUiFlag(int value) {
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | value);
		}

		@Override
		public boolean isLightStatusBars() {
			// Reads only the insets controller's appearance, not the legacy decor flags.
			return (insetsController.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
		}

	}

}
