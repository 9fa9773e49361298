/*
 * Shows an app-launch animation in a full-screen overlay window that ignores touches: a tile with
 * the icon pulses over the start rect, flies to the end rect, then fades. startFlight creates the
 * window on first use and removeOverlay tears it down. A generation counter is bumped by each
 * start, hide and remove, so delayed callbacks (the 1.5 s auto-hide, presentation polling, the end
 * of the fade) act only if nothing newer happened since they were scheduled. runWhenPresented runs
 * a check on an executor, hands the result to the main thread, and retries every 32 ms until it is
 * not false or 800 ms pass, then hides.
 */
package io.github.caldalin.nextep.systemui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.Executor;

import unnamed.Action;
import unnamed.UnitValue;
import unnamed.Logger;
import unnamed.MathUtils;
import unnamed.OverlayWindowHelper;
import unnamed.RoundedCornerHelper;
import unnamed.Token;

public final class PaneState {
    public static final Companion Companion = new Companion(null);
    public final Context context;
    /**
     * Supplies the window type as an Integer; a null result means no overlay is created.
     */
    public final Action windowType;
    public final WindowManager windowManager;
    public final Handler mainHandler;
    public IconLaunchView overlayView;
    public int generation;
    
    public PaneState(Context context, Action windowType) {
        this.context = context;
        this.windowType = windowType;
        this.windowManager = context.getSystemService(WindowManager.class);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Returns silently when the window could not be added; the posted auto-hide fires only if no
     * later start, hide or remove bumped the generation.
     */
    public final void startFlight(Drawable icon, int backgroundColor, Rect startRect, Rect endRect, MotionSpec spec) {
        ensureOverlayView();
        IconLaunchView view = overlayView;
        if (view == null) return;
        final int flightGeneration = ++generation;
        view.startFlight(icon, backgroundColor, startRect, endRect, spec);
        mainHandler.postDelayed(() -> hideIfCurrent(flightGeneration), 1500L);
    }
    
    /**
     * Does nothing unless a flight is visible; capturing the current generation lets a newer
     * flight or a hide stop the polling.
     */
    public final void runWhenPresented(Executor executor, Action presentedCheck) {
        View view = overlayView;
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        long deadline = SystemClock.uptimeMillis() + 800L;
        schedulePresentCheck(executor, presentedCheck, this, generation, deadline);
    }
    
    /**
     * overlayView is set only after addView succeeds, so a failed attempt is retried on the next
     * call.
     */
    public final void ensureOverlayView() {
        if (overlayView != null) return;
        final Integer windowTypeObj = (Integer) windowType.invoke();
        if (windowTypeObj == null) return;
        final int windowType = windowTypeObj.intValue();
        IconLaunchView view = new IconLaunchView(context);
        // Kept invisible until a flight starts.
        view.setVisibility(View.INVISIBLE);
        
        // Not focusable or touchable so input passes through to the windows below; laid out in and
        // beyond the screen bounds, with a translucent format for the rounded tile.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT
        );
        params.gravity = Gravity.TOP | Gravity.START;
        params.setTitle("NeXtepIconLaunch");
        OverlayWindowHelper.INSTANCE.configure(params);
      try  {
                windowManager.addView(view, params);
                overlayView = view;
       }  catch (Throwable e) {
                // On failure overlayView stays null and startFlight returns without animating.
                Logger.
                       instance.warn("icon_launch", "Overlay window unavailable", e);
            }
        
    }
    
    public final void hideOverlay() {
        IconLaunchView view = overlayView;
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        // The reset in the fade callback runs only if no flight or removal happened during the
        // fade; otherwise it would hide a newer flight.
        final int hideGeneration = ++generation;
        view.finishFlight(() -> {
            if (generation == hideGeneration) {
                view.resetFlight();
            }
            return UnitValue.INSTANCE;
        });
    }
    
    public final void removeOverlay() {
        final IconLaunchView view = overlayView;
        if (view == null) return;
        // Reference cleared and generation bumped before removal so pending callbacks become
        // no-ops and the next startFlight builds a new window.
        overlayView = null;
        generation++;

        try {
            windowManager.removeView(view);
        } catch (Throwable e) {
            // Removal failures are ignored.
        }
    }
    
    private final void hideIfCurrent(int flightGeneration) {
        if (generation == flightGeneration) {
            hideOverlay();
        }
    }
    
    /**
     * Runs on the executor; the result is posted to the main thread, where the generation is
     * compared and the view touched.
     */
    private final void checkPresented(Action presentedCheck, long deadline, int checkGeneration, Executor executor) {
        Boolean presented = (Boolean) presentedCheck.invoke();
        mainHandler.post(() -> onPresentChecked(checkGeneration, presented, deadline, executor, presentedCheck));
    }
    
    private final void onPresentChecked(int checkGeneration, Boolean presented, long deadline, Executor executor, Action presentedCheck) {
        // A null result is not FALSE, so it stops polling and hides just as true does; e.g. FALSE
        // at 500 ms retries at about 532 ms, while FALSE after 800 ms hides anyway.
        if (generation != checkGeneration) return;
        // Poll again while the task is not yet shown and the deadline has not passed.
        if (Boolean.FALSE.equals(presented) && SystemClock.uptimeMillis() < deadline) {
            mainHandler.postDelayed(() -> retryPresentCheck(checkGeneration, deadline, executor, presentedCheck), 32L);
            return;
        }
       
        Logger.
                instance.info("icon_launch", "Plate leaves picture=" + presented);
        hideOverlay();
    }
    
    private final void retryPresentCheck(int checkGeneration, long deadline, Executor executor, Action presentedCheck) {
        // Re-checked after the 32 ms delay because a newer flight may have started meanwhile.
        if (generation == checkGeneration) {
            schedulePresentCheck(executor, presentedCheck, this, checkGeneration, deadline);
        }
    }
    
    /**
     * progress runs from 0 to 1 over spec.totalDuration(); onDraw turns it into elapsed
     * milliseconds and picks the pulse or flight phase.
     */
    public static final class IconLaunchView extends View {
        public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final RectF currentBounds = new RectF();
        public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public final Rect srcRect = new Rect();
        public final RectF dstRect = new RectF();
        public MotionSpec spec = MotionSpec.Companion.getStandard();
        public final Rect startRect = new Rect();
        public final Rect endRect = new Rect();
        /**
         * Rect where the flight phase begins, computed once per flight.
         */
        public final RectF originRect = new RectF();
        public Bitmap icon;
        public float progress;
        public long startTime;
        public long frameStartTime;
        public long lastFrameTime;
        /**
         * Largest interval between consecutive draws, reported in the log lines.
         */
        public long maxFrameGapMs;
        public ValueAnimator animator;
        /**
         * Run when the current animator ends normally; used to start the fade after the quick
         * finish.
         */
        public Action pendingEnd;
        
        public IconLaunchView(Context context) {
            super(context);
        }
        
        public final void startFlight(Drawable drawable, int backgroundColor, Rect startRect, Rect endRect, MotionSpec spec) {
            // Cancels any earlier flight, including its pending fade.
            resetFlight();
            startTime = SystemClock.uptimeMillis();
            frameStartTime = 0L;
            maxFrameGapMs = 0L;
           
            Logger.
                    instance.info("icon_launch", "Flight begins");
            
            this.spec = spec;
            this.startRect.set(startRect);
            this.endRect.set(endRect);
            this.backgroundPaint.setColor(backgroundColor);
            // Rendered at the larger of the two sizes the icon is later drawn at, start width
            // times startScale and 60% of end width.
            Bitmap temp = renderIcon(drawable, Math.max(startRect.width() * spec.getStartScale(),
                    endRect.width() * 0.6f));
            this.icon = temp;
            
            // With a positive initial velocity the origin is endRect scaled by it, centred
            // dampingRatio of the way from start to end; e.g. centres (100,100) and (300,500),
            // ratio 0.5, give centre (200,300), and a 400x800 end with velocity 0.25 gives
            // 100x200.
            if (spec.getInitialVelocity() > 0f) {
                float width = endRect.width() * spec.getInitialVelocity();
                float height = endRect.height() * spec.getInitialVelocity();
                float centerX = startRect.exactCenterX()
                        + (endRect.exactCenterX() - startRect.exactCenterX()) * spec.getDampingRatio();
                float centerY = startRect.exactCenterY()
                        + (endRect.exactCenterY() - startRect.exactCenterY()) * spec.getDampingRatio();
                originRect.set(centerX - width / 2f, centerY - height / 2f,
                        centerX + width / 2f, centerY + height / 2f);
            } else {
                originRect.set(startRect);
                // Otherwise the start rect grows by startScale around its centre: scale 1.2 and
                // width 100 give pad 0.1 and 10 px per side, matching where the pulse phase ends.
                float pad = (spec.getStartScale() - 1f) / 2f;
                originRect.inset(-startRect.width() * pad, -startRect.height() * pad);
            }
            
            progress = 0f;
            setAlpha(1f);
            setVisibility(View.VISIBLE);
            // Linear 0 to 1; the easing is applied in onDraw.
            ValueAnimator anim = createAnimator(0f, 1f, spec.totalDuration());
            anim.start();
            animator = anim;
        }
        
        public final void finishFlight(Action onEnd) {
            logState("Task presented");
            
            final Action finalOnEnd = onEnd;
            Action pending = () -> fadeOutThen(finalOnEnd);
            
            ValueAnimator active = this.animator;
            // With no animation running, the fade starts at once.
            if (active == null) {
                pending.invoke();
                return;
            }
            
            // Run the remaining flight quickly, then fade out.
            this.pendingEnd = pending;
            // Cleared before cancel so the cancelled animator's end callback no longer matches
            // animator and does not run pendingEnd early.
            this.animator = null;
            active.cancel();
            float start = progress;
            // Duration comes from the remaining progress times 160 ms together with a 60 ms bound,
            // so a nearly finished flight ends almost at once.
            long duration = MathUtils.min((long) ((1f - start) * 160f), 60L);
            ValueAnimator end = createAnimator(start, 1f, duration);
            end.start();
            this.animator = end;
        }
        
        private UnitValue fadeOutThen(Action onEnd) {
            // The end action runs only when the fade completes; a cancel from resetFlight skips
            // it.
            animate()
                    .alpha(0f)
                    .setDuration(150L)
                    .withEndAction(() -> {
                         finishIfCurrent(onEnd);
                    })
                    .start();
            return UnitValue.INSTANCE;
        }

        private void finishIfCurrent(Action onEnd) {
            onEnd.invoke();
        }
        
        public final void resetFlight() {
            if (getVisibility() == View.VISIBLE) {
                logState("Flight rests");
            }
            // Dropped first so the end callback triggered by cancel cannot start a fade.
            pendingEnd = null;
            ValueAnimator active = animator;
            if (active != null) {
                animator = null;
                active.cancel();
            }
            // Stops a running fade without its end action.
            animate().cancel();
            setVisibility(View.INVISIBLE);
        }
        
        public final void logState(String reason) {
            long now = SystemClock.uptimeMillis();
            Logger.
                    instance.info("icon_launch", reason + " +" + (now - startTime) + "ms progress=" + progress
                            + " maxFrameGapMs=" + maxFrameGapMs);
        }
        
        private void onAnimationUpdate(ValueAnimator animator) {
            // Each animation frame stores the value and requests a redraw.
            progress = (Float) animator.getAnimatedValue();
            invalidate();
        }
        
        public final Bitmap renderIcon(Drawable drawable, float size) {
            // e.g. a size of 700.4 becomes 512 and 0.3 becomes 1; on failure null is returned and
            // drawIcon draws nothing.
            int pixelSize = MathUtils.clamp(Math.round(size), 1, 512);
            try {
                Bitmap bitmap=  Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, pixelSize, pixelSize);
                drawable.draw(new Canvas(bitmap));
                return bitmap;
            } catch (Throwable e) {
                // The flight continues without an icon.
                return null;
            }
        }
        
        public final ValueAnimator createAnimator(float from, float to, long duration) {
            ValueAnimator a = ValueAnimator.ofFloat(from, to);
            a.setDuration(duration);
            a.setInterpolator(new LinearInterpolator());
            a.addUpdateListener(animation -> onAnimationUpdate((ValueAnimator) animation));
            
            final Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the animator still current may run pendingEnd, so cancelled or replaced
                    // ones are ignored.
                    if (animator == animation) {
                        animator = null;
                        Action end = pendingEnd;
                        if (end != null) {
                            pendingEnd = null;
                            end.invoke();
                        }
                    }
                }
            };
            a.addListener(listener);
            return a;
        }
        
        @Override
        public void onDraw(Canvas canvas) {
        	
            long now = SystemClock.uptimeMillis();
            // frameStartTime is zeroed per flight, so the first draw logs and later draws record
            // the gap since the previous one.
            if (frameStartTime == 0L) {
                frameStartTime = now;
                logState("First frame");
            } else {
                maxFrameGapMs = Math.max(maxFrameGapMs, now - lastFrameTime);
            }
            lastFrameTime = now;
            
            float elapsed = progress * spec.totalDuration();
            Bitmap iconBitmap = icon;
            
            if (elapsed < spec.getDelay()) {
                // Before the delay ends, the tile grows in place over the start rect.
                float t = elapsed / spec.getDelay();
                // e.g. delay 100 ms, startScale 1.2, elapsed 50 ms: t 0.5, pulse 1.1, so the tile
                // is 10% larger than the start rect.
                float pulse = 1f + (spec.getStartScale() - 1f) * t;
                float halfW = startRect.width() * pulse / 2f;
                float halfH = startRect.height() * pulse / 2f;
                currentBounds.set(
                        startRect.exactCenterX() - halfW,
                        startRect.exactCenterY() - halfH,
                        startRect.exactCenterX() + halfW,
                        startRect.exactCenterY() + halfH
                );
                float radius = currentBounds.width() * 0.22f;
                canvas.drawRoundRect(currentBounds, radius, radius, backgroundPaint);
                drawIcon(canvas, iconBitmap, currentBounds.width(), 1f);
                return;
            }
            
            // Fraction of the flight after the delay, clamped so frames past the end hold the
            // final rect.
            float t = MathUtils.clamp(
                    (elapsed - spec.getDelay()) / spec.getDuration(), 0f, 1f
            );
            float eased = spec.getInterpolator().getInterpolation(t);
            currentBounds.set(
                    lerp(originRect.left, endRect.left, eased),
                    lerp(originRect.top, endRect.top, eased),
                    lerp(originRect.right, endRect.right, eased),
                    lerp(originRect.bottom, endRect.bottom, eased)
            );
            // Starts from the corner the pulse phase ended with, so there is no jump between
            // phases.
            float cornerStart = startRect.width() * 0.22f * spec.getStartScale();
            float cornerEnd = RoundedCornerHelper.INSTANCE.getViewCornerRadius(this, endRect.width());
            float corner = lerp(cornerStart, cornerEnd, eased);
            canvas.drawRoundRect(currentBounds, corner, corner, backgroundPaint);
            
            // The icon fades out as eased moves from fromAlpha to toAlpha; e.g. 0.2 to 0.6 with
            // eased 0.4 gives 0.5.
            float iconAlpha = 1f - MathUtils.clamp(
                    (eased - spec.getFromAlpha()) / (spec.getToAlpha() - spec.getFromAlpha()),
                    0f, 1f
            );
            if (iconAlpha <= 0f) return;
            float iconSizeFrom = startRect.width() * spec.getStartScale();
            // In bounce mode the icon grows toward 60% of the end width; otherwise it keeps its
            // scaled start size.
            float iconSize = spec.isBounce()
                    ? lerp(iconSizeFrom, endRect.width() * 0.6f, eased)
                    : iconSizeFrom;
            drawIcon(canvas, iconBitmap, iconSize, iconAlpha);
        }
        
        public final float lerp(float from, float to, float fraction) {
            return from + (to - from) * fraction;
        }
        
        /**
         * Draws the bitmap as a square of the given size centred on currentBounds, mapping alpha
         * 0..1 to 0..255.
         */
        public final void drawIcon(Canvas canvas, Bitmap bitmap, float size, float alpha) {
            if (bitmap == null) return;
            float cx = currentBounds.centerX();
            float cy = currentBounds.centerY();
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(
                    cx - size / 2f, cy - size / 2f,
                    cx + size / 2f, cy + size / 2f
            );
            bitmapPaint.setAlpha(Math.round(alpha * 255f));
            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
        }
    }
    
    public static final class Companion {
        public Companion() {}

        public Companion(Token marker) {
            this();
        }
    }
    
    /**
     * Passes the executor along so each retry runs its check on the same executor.
     */
    public static final void schedulePresentCheck(Executor executor, Action presentedCheck, PaneState self, int checkGeneration, long deadline) {
        executor.execute(() -> self.checkPresented(presentedCheck, deadline, checkGeneration, executor));
    }
}
