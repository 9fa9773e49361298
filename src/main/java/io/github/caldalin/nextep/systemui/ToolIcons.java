/*
 * Builds the localized label and a square badge icon for a tool id. createToolIcon picks a glyph
 * and a color from the id. It draws either the supplied IconSource bitmap or a rounded square
 * filled with that color, paints a centered BadgeDrawable glyph on top, and wraps the result in a
 * BitmapDrawable. createToolIcon$default supplies a density-based fallback size when bit 16 of its
 * mask is set.
 */
package io.github.caldalin.nextep.systemui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import unnamed.IconSource;
import unnamed.LocaleHelper;
import unnamed.MathUtils;
import unnamed.StringRes;

public abstract class ToolIcons {
    public static final int defaultColor = -15304705;
    public static final int accentColor = -16268960;

    public static final String toolLabel(Context context, String toolId) {
        // Unrecognized ids get the TOOL_DEFAULT string, while a null toolId throws from the string
        // switch.
        switch (toolId) {
            case "tool:compare":
                return LocaleHelper.INSTANCE.getStringSafe(context, StringRes.TOOL_COMPARE);
            case "tool:alipay_scan":
                return LocaleHelper.INSTANCE.getStringSafe(context, StringRes.TOOL_ALIPAY_SCAN);
            case "tool:wechat_scan":
                return LocaleHelper.INSTANCE.getStringSafe(context, StringRes.TOOL_WECHAT_SCAN);
            case "tool:wechat_pay":
                return LocaleHelper.INSTANCE.getStringSafe(context, StringRes.TOOL_WECHAT_PAY);
            default:
                return LocaleHelper.INSTANCE.getStringSafe(context, StringRes.TOOL_DEFAULT);
        }
    }

    public static Drawable createToolIcon$default(Context context, String toolId, int scanBackgroundColor, IconSource certificateIconSpec, int fallbackSize, int mask, Object marker) {
        // Only bit 16 is read; it replaces fallbackSize with 50 times the density, truncated, and
        // marker is ignored. Example: at density 2.75, 50 × 2.75 = 137.5, which becomes 137.
        if ((mask & 16) != 0) {
            fallbackSize = (int)(50.0F * context.getResources().getDisplayMetrics().density);
        }

        return createToolIcon(context, toolId, scanBackgroundColor, certificateIconSpec, fallbackSize);
    }

    public static final Drawable createToolIcon(Context context, String toolId, int scanBackgroundColor, IconSource certificateIconSpec, int fallbackSize) {
        // The nested checks act as a string switch: alipay_scan and wechat_scan get SCAN, compare
        // gets COMPARE, and every other id, wechat_pay included, gets CODE.
        BadgeDrawable.BadgeGlyph symbol = toolId.hashCode() != 340537456 ? (toolId.hashCode() != 1175107843 ? (toolId.hashCode() == 1891973396 ? (toolId.equals("tool:wechat_scan") ? BadgeDrawable.BadgeGlyph.SCAN : BadgeDrawable.BadgeGlyph.CODE) : BadgeDrawable.BadgeGlyph.CODE) : (toolId.equals("tool:compare") ? BadgeDrawable.BadgeGlyph.COMPARE : BadgeDrawable.BadgeGlyph.CODE)) : (toolId.equals("tool:alipay_scan") ? BadgeDrawable.BadgeGlyph.SCAN : BadgeDrawable.BadgeGlyph.CODE);

        // The compare tool keeps the caller's color; WeChat tools use the accent color.
        int badgeColor = toolId.hashCode() != 1175107843 ? (toolId.hashCode() != 1862143793 ? (toolId.hashCode() == 1891973396 && toolId.equals("tool:wechat_scan") ? accentColor : defaultColor) : (toolId.equals("tool:wechat_pay") ? accentColor : defaultColor)) : (toolId.equals("tool:compare") ? scanBackgroundColor : defaultColor);

        Bitmap sourceBitmap = certificateIconSpec != null ? certificateIconSpec.getBitmap() : null;
        // The bitmap's width is used for both sides; with no IconSource, fallbackSize is clamped
        // to at least 1 so createBitmap never gets a zero size.
        int size = sourceBitmap != null ? sourceBitmap.getWidth() : MathUtils.coerceAtLeast(fallbackSize, 1);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(3);
        paint.setColor(badgeColor);
        if (certificateIconSpec != null) {
            Bitmap bitmap2 = certificateIconSpec.getBitmap();
            canvas.drawBitmap(bitmap2, 0.0F, 0.0F, paint);
        } else {
            // With no IconSource, the background is a rounded square in badgeColor whose corner
            // radius is 22% of the side.
            paint.setStyle(Paint.Style.FILL);
            float radius = (float)size * 0.22F;
            canvas.drawRoundRect(0.0F, 0.0F, (float)size, (float)size, radius, radius, paint);
        }
        float scale = certificateIconSpec != null ? certificateIconSpec.getScale() : (float) size * 0.9F;
        // The glyph box is 55% of scale and centered. Example with no IconSource at size 100:
        // scale is 90, the box is 49.5, and the padding is (100 − 49.5) / 2 = 25.25, truncated to
        // 25, giving bounds 25 to 75.
        int sidePadding = (int) (((float) size - scale * 0.55F) / 2.0F);
        BadgeDrawable toolAppIcon = new BadgeDrawable(symbol, -1);
        toolAppIcon.setBounds(sidePadding, sidePadding, size - sidePadding, size - sidePadding);
        toolAppIcon.draw(canvas);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
