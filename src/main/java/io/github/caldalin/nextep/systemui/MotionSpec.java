/*
 * Describes an immutable animation profile (delay, duration, interpolator, start scale, alpha
 * range, velocity, damping and three flags) and holds two presets built once at class load.
 * Companion picks a preset from the device manufacturer: three names get EMPHASIZED and all others
 * get STANDARD. The emphasized easing curve is a polyline through sampled points, which
 * Companion.createInterpolator turns into a PathInterpolator. Callers read values through getters,
 * and totalDuration adds delay to duration.
 */
package io.github.caldalin.nextep.systemui;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import java.util.Locale;
import java.util.Set;

import unnamed.BitmapPairFactory;
import unnamed.SetFactory;
import unnamed.Token;
import unnamed.Pair;

public final class MotionSpec {
    /**
     * Declared before the presets so it is already set when EMPHASIZED calls
     * Companion.createInterpolator during static initialization; if it came later, that call would
     * hit a null Companion.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Mask 1536 is 512 | 1024, so the masking constructor forces reversed to true and fillAfter to
     * false, overriding the false values passed here. Other values are delay 0, scale 1.0,
     * duration 400, a cubic curve with control points (0.2,0) and (0,1), alpha 0.6 to 0.95, and
     * bounce on.
     */
    public static final MotionSpec STANDARD = new MotionSpec(0, 1.0f, 0f, 0f, 400, new PathInterpolator(0.2f, 0f, 0f, 1.0f), 0.6f, 0.95f, true, false, false, 1536, (Token) null);
    /**
     * Uses the plain constructor, so the flags apply as given: fillAfter true, no bounce, not
     * reversed. The x values rise steadily from 0.052 to 0.938, so the path never turns back in x,
     * which PathInterpolator requires. With the endpoints added, the curve has 18 vertices.
     */
    public static final MotionSpec EMPHASIZED = new MotionSpec(70L, 1.6f, 0.57f, 0.3f, 320L, Companion.createInterpolator(
            BitmapPairFactory.pairOf(Float.valueOf(0.052f), Float.valueOf(0.162f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.104f), Float.valueOf(0.376f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.156f), Float.valueOf(0.477f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.208f), Float.valueOf(0.569f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.26f), Float.valueOf(0.68f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.313f), Float.valueOf(0.741f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.365f), Float.valueOf(0.792f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.417f), Float.valueOf(0.853f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.469f), Float.valueOf(0.883f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.521f), Float.valueOf(0.904f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.573f), Float.valueOf(0.934f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.625f), Float.valueOf(0.944f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.677f), Float.valueOf(0.964f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.729f), Float.valueOf(0.975f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.833f), Float.valueOf(0.985f)),
            BitmapPairFactory.pairOf(Float.valueOf(0.938f), Float.valueOf(0.995f))), 0.0f, 0.25f, false, false, true);
    public final float dampingRatio;
    public final long delay;
    public final long duration;
    public final boolean fillAfter;
    public final float fromAlpha;
    public final Interpolator interpolator;
    public final float startScale;
    public final float toAlpha;
    public final boolean bounce;
    public final boolean reversed;
    public final float initialVelocity;
    // Bit 0x200 defaults reversed to true, bit 0x400 defaults fillAfter to false.
    public MotionSpec(long delay, float startScale, float initialVelocity, float dampingRatio, long duration, Interpolator interpolator, float fromAlpha, float toAlpha, boolean bounce, boolean reversed, boolean fillAfter, int mask, Token token) {
        this(delay, startScale, initialVelocity, dampingRatio, duration, interpolator, fromAlpha, toAlpha, bounce, (mask & 512) != 0 ? true : reversed, (mask & 1024) != 0 ? false : fillAfter);
    }

    public MotionSpec(long delay, float startScale, float initialVelocity, float dampingRatio, long duration, Interpolator interpolator, float fromAlpha, float toAlpha,
                       boolean bounce, boolean reversed, boolean fillAfter) {
        // Dereferences the interpolator so a null fails at construction instead of when an
        // animation reads it.
        interpolator.getClass();
        this.delay = delay;
        this.startScale = startScale;
        this.initialVelocity = initialVelocity;
        this.dampingRatio = dampingRatio;
        this.duration = duration;
        this.interpolator = interpolator;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.bounce = bounce;
        this.reversed = reversed;
        this.fillAfter = fillAfter;
    }
    public static final MotionSpec standard() {
        return STANDARD;
    }
    public static final MotionSpec emphasized() {
        return EMPHASIZED;
    }
    public final boolean isReversed() {
        return this.reversed;
    }
    public final float getInitialVelocity() {
        return this.initialVelocity;
    }
    public final long getDuration() {
        return this.duration;
    }
    public final boolean isFillAfter() {
        return this.fillAfter;
    }
    public final float getToAlpha() {
        return this.toAlpha;
    }
    public final Interpolator getInterpolator() {
        return this.interpolator;
    }
    public final float getDampingRatio() {
        return this.dampingRatio;
    }
    public final long getDelay() {
        return this.delay;
    }
    public final float getFromAlpha() {
        return this.fromAlpha;
    }
    public final float getStartScale() {
        return this.startScale;
    }
    public final boolean isBounce() {
        return this.bounce;
    }
    /**
     * For example, EMPHASIZED gives 70 + 320 = 390 and STANDARD gives 0 + 400 = 400.
     */
    public final long totalDuration() {
        return this.delay + this.duration;
    }

    public static final class Companion {
        public Companion() {}

        public Companion(Token token) {
            this();
        }

        /**
         * Returns the same shared instance on every call.
         */
        public final MotionSpec getStandard() {
            return MotionSpec.standard();
        }

        public final MotionSpec getEmphasized() {
            return MotionSpec.emphasized();
        }

        /**
         * Bit 1 of i selects the default, so when it is set any passed manufacturer is replaced
         * with Build.MANUFACTURER before delegating.
         */
        public static MotionSpec forManufacturer$default(Companion companion, String manufacturer, int i, Object obj) {
            if ((i & 1) != 0) {
                manufacturer = Build.MANUFACTURER;
                manufacturer.getClass();
            }
            return companion.forManufacturer(manufacturer);
        }

        public final MotionSpec forManufacturer(String manufacturer) {
            manufacturer.getClass();
            // The set is rebuilt on each call, and the match is exact on the whole name, so
            // "OnePlus" becomes "oneplus" and gets EMPHASIZED, while a name with extra words falls
            // through to STANDARD.
            Set manufacturers = SetFactory.setOf(new String[]{"oppo", "oneplus", "realme"});
            // Lowercasing with Locale.ROOT keeps the comparison independent of the device's locale
            // rules.
            if (manufacturers.contains(manufacturer.toLowerCase(Locale.ROOT))) {
                return getEmphasized();
            }
            return getStandard();
        }

        // Builds a polyline path from (0,0) through the given points to (1,1).
        public final Interpolator createInterpolator(Pair... xy) {
            // Each pair's first value is x and its second is y, both read through
            // Number.floatValue. An empty array gives a straight line from (0,0) to (1,1), which
            // means linear timing.
            xy.getClass();
            Path path = new Path();
            path.moveTo(0.0f, 0.0f);
            for (Pair xy2 : xy) {
                path.lineTo(((Number) xy2.getFirst()).floatValue(), ((Number) xy2.getSecond()).floatValue());
            }
            // PathInterpolator needs a path that starts at (0,0) and ends at (1,1), so both ends
            // are added around the caller's points, which therefore must not include them.
            path.lineTo(1.0f, 1.0f);
            return new PathInterpolator(path);
        }
    }
}
