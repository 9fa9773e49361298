package io.github.caldalin.nextep.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import unnamed.ThemeColors;

/**
 * A small picture of a paid feature: a phone outline with the panes the feature is about, the
 * highlighted part in the accent colour.
 */
public final class FeatureIcon extends View {
    public enum Feature {
        TIERS, IMMERSIVE, VIDEO_TOP, SCENES, TITLES, COMPARE, PAUSE
    }

    public final Feature feature;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint accent = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FeatureIcon(Context context, Feature feature) {
        super(context);
        this.feature = feature;
        this.outline.setStyle(Paint.Style.STROKE);
        this.outline.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5f);
        this.outline.setColor(ThemeColors.INSTANCE.getIconColor(context));
        this.fill.setColor(ThemeColors.INSTANCE.getTrackInactiveColor(context));
        this.accent.setColor(ThemeColors.INSTANCE.getAccentColor(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // A landscape phone outline; the panes are laid out in fractions of it.
        RectF phone = new RectF(w * 0.1f, h * 0.2f, w * 0.9f, h * 0.8f);
        float r = h * 0.06f;
        canvas.drawRoundRect(phone, r, r, this.outline);
        float left = phone.left + r;
        float top = phone.top + r;
        float right = phone.right - r;
        float bottom = phone.bottom - r;
        float mid = (left + right) / 2.0f;
        switch (this.feature) {
            case TIERS:
                pane(canvas, left, top, mid - r / 2, bottom, this.fill);
                pane(canvas, mid + r / 2, top, right, (top + bottom) / 2 - r / 4, this.accent);
                pane(canvas, mid + r / 2, (top + bottom) / 2 + r / 4, right, bottom, this.accent);
                break;
            case IMMERSIVE:
                pane(canvas, left, top, right, bottom, this.accent);
                break;
            case VIDEO_TOP:
                pane(canvas, left, top, right, bottom, this.fill);
                pane(canvas, left + (right - left) * 0.25f, top, right - (right - left) * 0.25f, (top + bottom) / 2, this.accent);
                break;
            case SCENES:
                pane(canvas, left, top, mid - r / 2, bottom, this.accent);
                pane(canvas, mid + r / 2, top, right, bottom, this.accent);
                break;
            case TITLES:
                pane(canvas, left, top, right, top + (bottom - top) * 0.2f, this.accent);
                pane(canvas, left, top + (bottom - top) * 0.3f, right, bottom, this.fill);
                break;
            case COMPARE:
                pane(canvas, left, top, mid - r / 2, bottom, this.fill);
                pane(canvas, mid + r / 2, top, right, bottom, this.fill);
                canvas.drawRect(mid - r / 4, top, mid + r / 4, bottom, this.accent);
                break;
            case PAUSE:
                pane(canvas, left, top, right, bottom, this.fill);
                float barW = (right - left) * 0.08f;
                canvas.drawRect(mid - barW * 2, top + (bottom - top) * 0.25f, mid - barW, bottom - (bottom - top) * 0.25f, this.accent);
                canvas.drawRect(mid + barW, top + (bottom - top) * 0.25f, mid + barW * 2, bottom - (bottom - top) * 0.25f, this.accent);
                break;
        }
    }

    private void pane(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        float r = (bottom - top) * 0.1f;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), r, r, paint);
    }
}
