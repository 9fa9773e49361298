package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

/**
 * Helper for EdgeEffect calls that falls back to older behaviour when a newer method or
 * constructor is not available.
 */
public abstract class EdgeEffectCompat {

    /**
     * Each method tries the newer EdgeEffect call and catches Throwable, so a method or
     * constructor missing on an older platform degrades to older behaviour instead of crashing.
     */
    public abstract static class Impl {

        public static float onPullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
            try {
                return effect.onPullDistance(deltaDistance, displacement);
            } catch (Throwable e) {
                // The fallback still pulls the effect, but reports 0 consumed, so callers treat
                // the whole delta as unused.
                effect.onPull(deltaDistance, displacement);
                return 0f;
            }
        }

        public static float getDistance(EdgeEffect effect) {
            try {
                return effect.getDistance();
            } catch (Throwable e) {
                // A distance that cannot be read is reported as 0, which is the same as "not
                // pulled".
                return 0f;
            }
        }

        public static android.widget.EdgeEffect create(Context context, AttributeSet attrs) {
            try {
                return new EdgeEffect(context, attrs);
            } catch (Throwable e) {
                // The attribute set is dropped here, so the effect is built without it.
                return new EdgeEffect(context);
            }
        }
    }


    /**
     * Pulls the edge effect by the given distance.
     *
     * @param effect The EdgeEffect to pull.
     * @param deltaDistance Change in distance since the last call.
     * @param displacement The displacement from the starting side of the effect of the point
     *                     initiating the pull.
     * @return The amount of <code>deltaDistance</code> that was used, or <code>0</code> when the
     *         pull had to fall back to {@link EdgeEffect#onPull(float, float)}.
     */
    public static float onPullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
        return Impl.onPullDistance(effect, deltaDistance, displacement);
    }

    /**
     * Returns the distance the edge effect is currently pulled, or <code>0</code> when it cannot
     * be read.
     *
     * @param effect The EdgeEffect to check.
     */
    public static float getDistance(EdgeEffect effect) {
        return Impl.getDistance(effect);
    }

    /**
     * Creates a new EdgeEffect from the given attribute set, or without it when that constructor
     * fails.
     *
     * @param context Context for accessing resources.
     * @param attrs The attribute set to configure the effect with.
     */
    public static android.widget.EdgeEffect create(Context context, AttributeSet attrs) {
        return Impl.create(context, attrs);
    }
}
