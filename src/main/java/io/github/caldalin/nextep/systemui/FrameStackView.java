package io.github.caldalin.nextep.systemui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Action;
import unnamed.Token;

/**
 * The swap preview's drawing: covers (panes hidden behind the preview, filled with the slot card colour) under a
 * stack of frames, each a bitmap (or icon on a card when it has none) moving from its start to its end bounds as
 * the progress goes from 0 to 1. A frame with an end bitmap cross-fades into it; a genie frame narrows towards its
 * end first.
 */
public final class FrameStackView extends View {
    public List<SwapOverlay.Frame> frames;
    public List<RectF> covers;
    public WorkbenchAppearance appearance;
    public Drawable icon;
    public float progress;
    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF current = new RectF();
    public final Path clip = new Path();
    public final PathInterpolator genieCurve = new PathInterpolator(0.6f, 0f, 0.8f, 1f);

    public FrameStackView(Context context, List frames, List covers, WorkbenchAppearance appearance, Drawable icon) {
        super(context);
        this.frames = new ArrayList<>(frames);
        this.covers = new ArrayList<>(covers);
        this.appearance = appearance;
        this.icon = icon;
    }

    /** Bit 16 leaves the icon out. */
    public FrameStackView(Context context, List frames, List covers, WorkbenchAppearance appearance, Drawable icon,
            int mask, Token marker) {
        this(context, frames, covers, appearance, (mask & 16) != 0 ? null : icon);
    }

    public final List<SwapOverlay.Frame> getFrames() {
        return frames;
    }

    public final void setFrames(List frames) {
        this.frames = new ArrayList<>(frames);
        invalidate();
    }

    public final void setCovers(List covers) {
        this.covers = new ArrayList<>(covers);
        invalidate();
    }

    public final void setProgress(float progress) {
        this.progress = progress;
    }

    public final void bind(List frames, List covers, WorkbenchAppearance appearance, Drawable icon) {
        this.frames = new ArrayList<>(frames);
        this.covers = new ArrayList<>(covers);
        this.appearance = appearance;
        this.icon = icon;
        this.progress = 0f;
        invalidate();
    }

    /** Drops the frames; their bitmaps belong to the caller, who recycles them. */
    public final void clearFrames() {
        frames = Collections.emptyList();
        covers = Collections.emptyList();
        progress = 0f;
        invalidate();
    }

    public final void refresh() {
        invalidate();
    }

    /** One bitmap moving from one set of bounds to another; end runs once the move is drawn at its end. */
    public final void animateBitmap(Bitmap bitmap, RectF from, RectF to, float cornerRadius, boolean genie, Action end) {
        bind(Collections.singletonList(new SwapOverlay.Frame(bitmap, from, to, false, false, null, false, null,
                cornerRadius, cornerRadius, genie)), Collections.emptyList(), appearance, icon);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(genie ? 450L : 320L);
        animator.setInterpolator(new PathInterpolator(0.22f, 0f, 0.12f, 1f));
        animator.addUpdateListener(animation -> {
            setProgress((Float) animation.getAnimatedValue());
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setProgress(1f);
                end.invoke();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(appearance.getSlotCard());
        for (RectF cover : covers) {
            canvas.drawRect(cover, fillPaint);
        }
        for (SwapOverlay.Frame frame : frames) {
            drawFrame(canvas, frame);
        }
    }

    public final void drawFrame(Canvas canvas, SwapOverlay.Frame frame) {
        RectF from = frame.getBoundsFrom();
        RectF to = frame.getBoundsTo();
        float t = progress;
        if (frame.isGenie()) {
            // The width reaches its end sooner than the height, so the frame narrows into its target.
            float tx = Math.min(1f, t * 1.6f);
            float ty = genieCurve.getInterpolation(t);
            current.set(lerp(from.left, to.left, tx), lerp(from.top, to.top, ty), lerp(from.right, to.right, tx),
                    lerp(from.bottom, to.bottom, ty));
        } else {
            current.set(lerp(from.left, to.left, t), lerp(from.top, to.top, t), lerp(from.right, to.right, t),
                    lerp(from.bottom, to.bottom, t));
        }
        float fromRadius = frame.getFromCornerRadius() != null ? frame.getFromCornerRadius() : 0f;
        float toRadius = frame.getToCornerRadius() != null ? frame.getToCornerRadius() : fromRadius;
        float radius = lerp(fromRadius, toRadius, t);
        int save = canvas.save();
        clip.reset();
        clip.addRoundRect(current, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        if (frame.getTopFill() || frame.getBitmap() == null || frame.getEmpty()) {
            fillPaint.setColor(appearance.getCard());
            canvas.drawRect(current, fillPaint);
        }
        Bitmap start = frame.getBitmap();
        Bitmap end = frame.getEndBitmap();
        if (start != null && !start.isRecycled() && !frame.getEmpty()) {
            bitmapPaint.setAlpha(end != null && frame.getCover() ? Math.round(255 * (1f - t)) : 255);
            canvas.drawBitmap(start, null, current, bitmapPaint);
        }
        if (end != null && !end.isRecycled()) {
            bitmapPaint.setAlpha(frame.getCover() ? Math.round(255 * t) : 255);
            canvas.drawBitmap(end, null, current, bitmapPaint);
        }
        Drawable frameIcon = frame.getIcon() != null ? frame.getIcon() : (start == null ? icon : null);
        if (frameIcon != null) {
            int size = (int) (Math.min(current.width(), current.height()) * 0.4f);
            int left = (int) (current.centerX() - size / 2f);
            int top = (int) (current.centerY() - size / 2f);
            frameIcon.setBounds(left, top, left + size, top + size);
            frameIcon.draw(canvas);
        }
        canvas.restoreToCount(save);
    }

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}
