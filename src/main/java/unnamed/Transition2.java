/*
 * Declares an operation that applies a Step to a target view, plus empty abstract Step subtypes.
 */
package unnamed;

import android.view.View;

public interface Transition2 {
    boolean apply(View targetView, Step activity);

    /**
     * Classes nested in an interface are implicitly public and static, so each can be subclassed
     * separately.
     */
    abstract class FadeStep extends Step {
    }

    abstract class SlideStep extends Step {
    }

    abstract class ScaleStep extends Step {
    }

    abstract class RotateStep extends Step {
    }

    abstract class BounceStep extends Step {
    }

    abstract class ZoomStep extends Step {
    }

    abstract class PulseStep extends Step {
    }

    abstract class Step {
    }

}
