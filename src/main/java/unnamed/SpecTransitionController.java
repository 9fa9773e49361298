/*
 * Turns a stream of submitted transform specs (scale plus x, y offset) into the spec to apply and
 * the reason for it. A first spec, or one under a new key, applies at once; under the same key a
 * spec must stay unchanged for 100 clock units, then either snaps when already close or animates
 * linearly over 150 units from the shown spec. Each submit reads the clock once and returns a
 * SpecChange, or null when nothing should be written; a null spec closes with IDENTITY_SPEC.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SpecTransitionController {
    public static final NoValue NO_VALUE = new NoValue(null);
    public static final TransformSpec IDENTITY_SPEC = new TransformSpec(1F, 0F, 0F);

    /**
     * Invoked once per submit for the current time as a Number; the 100, 16 and 150 thresholds are
     * in its units.
     */
    public final Action clock;
    public TransformSpec currentSpec = null;
    public Object key = null;
    public TransformSpec targetSpec = null;
    /**
     * Spec the running animation heads to; null when none runs, which makes nextFrame a no-op.
     */
    public TransformSpec startSpec = null;
    public TransformSpec pendingSpec = null;
    public Object pendingKey = null;
    /**
     * When pendingSpec last changed; the 100-unit hold is measured from here.
     */
    public long pendingTime = 0L;
    public long animationStart = 0L;

    public SpecTransitionController(Action clock) {
        if (clock == null) {
            throw new NullPointerException("clock");
        } else {
            this.clock = clock;
            return;
        }
    }


    public final TransformSpec getCurrentSpec() {
        return this.currentSpec;
    }

    /**
     * Leaves currentSpec and key alone, so the shown spec stays while any debounce or animation is
     * dropped.
     */
    public final void clearPending() {
        this.pendingSpec = null;
        this.pendingKey = null;
        this.targetSpec = null;
        this.startSpec = null;
    }

    @Nullable
    public final SpecChange submit(@Nullable TransformSpec newSpec, Object entryKey, boolean force) {
        long now = ((Number) this.clock.invoke()).longValue();

        if (newSpec == null) {
            this.clearPending();
            if (this.currentSpec != null) {
                this.currentSpec = null;
                this.key = null;
                // Returned only when something was shown, so repeated null submits return null
                // after the first.
                return new SpecChange(IDENTITY_SPEC, "closing");
            } else {
                return null;
            }
        } else {
            if (this.currentSpec != null && Util.areEqual(entryKey, this.key)) {
                // pendingTime resets only when spec or key changes, so resubmitting the same spec
                // every frame still lets it become stable after 100 units.
                if (!Util.areEqual(newSpec, this.pendingSpec) || !Util.areEqual(entryKey, this.pendingKey)) {
                    this.pendingSpec = newSpec;
                    this.pendingKey = entryKey;
                    this.pendingTime = now;
                }

                // With force set, the spec is recorded as pending but no change is returned and no
                // frame advances.
                if (force) {
                    return null;
                } else {
                    TransformSpec pendingSpec = this.pendingSpec;

                    TransformSpec pending;
                    TransformSpec current;
                    // Example: a pending spec recorded at t=0 is acted on by a submit at t=100 or
                    // later if it still differs from what is shown; otherwise any running
                    // animation just advances.
                    if (pendingSpec != null && now - this.pendingTime >= 100L && !Util.areEqual(pendingSpec, this.currentSpec)) {
                        pending = this.pendingSpec;
                        if (pending == null) {
                            Requirements.fail("Required value was null.");
                            return null;
                        }

                        current = this.currentSpec;
                        if (current == null) {
                            Requirements.fail("Required value was null.");
                            return null;
                        }

                        if (this.specsClose(pending, current)) {
                            this.clearPending();
                            this.currentSpec = pending;
                            return new SpecChange(pending, "settled");
                        }

                        // Restarts the animation only for a new target; repeat submits of the same
                        // spec keep it running, and a spec changed mid-animation starts from the
                        // interpolated currentSpec.
                        if (!Util.areEqual(this.targetSpec, pending)) {
                            this.targetSpec = pending;
                            this.startSpec = this.currentSpec;
                            // start one frame back so the first step already moves
                            this.animationStart = now - 16L;
                        }
                    }

                    return this.nextFrame(now);
                }
            } else {
                // No current spec means a fresh entry and a different key means the geometry
                // changed; both apply immediately without animation.
                String reason = this.currentSpec == null ? "entry" : "geometry";
                this.clearPending();
                this.currentSpec = newSpec;
                this.key = entryKey;
                return new SpecChange(newSpec, reason);
            }
        }
    }


    /**
     * Within this class only submit calls this, so frames advance only as specs keep arriving.
     * Example: start scale 1, x 0, target scale 2, x 100, animationStart 84, now 100: elapsed 16,
     * fraction 0.1067, giving scale 1.1067 and x 10.67; from elapsed 150 on, the target is applied
     * as settled.
     */
    public final SpecChange nextFrame(long now) {
        TransformSpec targetSpec = this.targetSpec;
        if (targetSpec == null) {
            return null;
        } else {
            TransformSpec start = this.startSpec;
            if (start == null) {
                // Falls back to the target so interpolation yields the target itself.
                start = targetSpec;
            }

            long elapsed = now - this.animationStart;
            if (elapsed >= 150L) {
                this.clearPending();
                this.currentSpec = targetSpec;
                return new SpecChange(targetSpec, "settled");
            } else {
                float fraction = (float) elapsed / 150F;
                TransformSpec next = new TransformSpec(
                        start.getScale() + (targetSpec.getScale() - start.getScale()) * fraction,
                        start.getX() + (targetSpec.getX() - start.getX()) * fraction,
                        start.getY() + (targetSpec.getY() - start.getY()) * fraction
                );

                // Skips the write when interpolation lands on the shown spec, such as a second
                // call with the same now.
                if (Util.areEqual(next, this.currentSpec)) {
                    return null;
                } else {
                    this.currentSpec = next;
                    return new SpecChange(next, "frame");
                }
            }
        }
    }


    /**
     * Close means scale within 0.002 and each offset within 1, e.g. scale 1.0 against 1.0015 with
     * x 10 against 10.8.
     */
    public final boolean specsClose(TransformSpec specA, TransformSpec specB) {
        return Math.abs(specA.getScale() - specB.getScale()) <= 0.002F &&
                Math.abs(specA.getX() - specB.getX()) <= 1F &&
                Math.abs(specA.getY() - specB.getY()) <= 1F;
    }

    /**
     * Stateless marker; the Token argument is ignored.
     */
    public static final class NoValue {
        public NoValue() {
        }

        public NoValue(Token marker) {
            this();
        }
    }

    /**
     * Spec to write plus its reason: entry, geometry, closing, settled or frame. Both must be
     * non-null, and equality covers both.
     */
    public static final class SpecChange {
        public final TransformSpec spec;
        public final String reason;

        public SpecChange(TransformSpec spec, String reason) {
            if (spec == null) {
                throw new NullPointerException("spec");
            } else if (reason == null) {
                throw new NullPointerException("reason");
            } else {
                this.spec = spec;
                this.reason = reason;
            }
        }

        @NonNull
        public final TransformSpec getSpec() {
            return spec;
        }

        @NonNull
        public final String getReason() {
            return reason;
        }

        @NonNull
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Write(spec=");
            sb.append(this.spec);
            sb.append(", reason=");
            sb.append(this.reason);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof SpecChange)) {
                return false;
            } else {
                SpecChange that = (SpecChange) other;
                if (!Util.areEqual(this.spec, that.spec)) {
                    return false;
                } else {
                    return Util.areEqual(this.reason, that.reason);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.spec.hashCode();
            result = result * 31 + this.reason.hashCode();
            return result;
        }
    }

    /**
     * Immutable scale and x, y offset.
     */
    public static final class TransformSpec {
        public final float scale;
        public final float x;
        public final float y;

        public TransformSpec(float scale, float x, float y) {
            this.scale = scale;
            this.x = x;
            this.y = y;
        }

        public final float getScale() {
            return this.scale;
        }

        public final float getX() {
            return this.x;
        }

        public final float getY() {
            return this.y;
        }

        @NonNull
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Spec(scale=");
            sb.append(this.scale);
            sb.append(", x=");
            sb.append(this.x);
            sb.append(", y=");
            sb.append(this.y);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof TransformSpec)) {
                return false;
            } else {
                TransformSpec that = (TransformSpec) other;
                // Float.compare makes NaN equal to itself and 0.0 differ from -0.0, matching
                // Float.hashCode, so specs behave consistently as map keys and in the areEqual
                // checks.
                if (Float.compare(this.scale, that.scale) != 0) {
                    return false;
                } else if (Float.compare(this.x, that.x) != 0) {
                    return false;
                } else {
                    return Float.compare(this.y, that.y) == 0;
                }
            }
        }

        @Override
        public int hashCode() {
            int result = Float.hashCode(this.scale);
            result = result * 31 + Float.hashCode(this.x);
            result = result * 31 + Float.hashCode(this.y);
            return result;
        }
    }
}
