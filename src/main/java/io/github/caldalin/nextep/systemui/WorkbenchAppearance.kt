/*
 * Defines a dark and a light color set as enum constants, derives extra colors by swapping alpha
 * bytes, and builds drawables from them. background gives a rounded panel with an optional outline
 * stroke. Each badge method stacks an oval fill under a BadgeDrawable glyph in a LayerDrawable and
 * insets the glyph by a dp constant scaled by the caller's density. Every call builds new
 * drawables.
 */
package io.github.caldalin.nextep.systemui

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable

enum class WorkbenchAppearance(
    val panel: Int,
    val panelEnd: Int,
    val card: Int,
    val text: Int,
    val secondary: Int,
    val outline: Int,
) {
    DARK(
        panel = 0x660C131F,
        panelEnd = 0x66172230,
        card = 0xFF222E3D.toInt(),
        text = 0xFFFFFFFF.toInt(),
        secondary = 0xFFAFBAC9.toInt(),
        outline = 0xFF3A485A.toInt(),
    ),
    LIGHT(
        panel = 0x4DEDF1F7,
        panelEnd = 0x4DDDE5F0,
        card = 0xFFF9FBFE.toInt(),
        text = 0xFF182333.toInt(),
        secondary = 0xFF526176.toInt(),
        outline = 0xFFC2CCDB.toInt(),
    );

    /**
     * Keeps the card's RGB and replaces its alpha byte with 0x40, so DARK gives 0x40222E3D.
     */
    val slotCard: Int
        get() = (card and 0x00FFFFFF) or 0x40000000

    /**
     * Forces full alpha onto panelEnd, so 0x66172230 becomes 0xFF172230.
     */
    val opaquePanel: Int
        get() = panelEnd or 0xFF000000.toInt()

    val accent: Int
        get() = if (this == DARK) 0xFF8CCBEA.toInt() else 0xFF245D80.toInt()

    /**
     * Uses the outline RGB with alpha 0x8A for DARK and 0x7A for LIGHT.
     */
    val badgeFill: Int
        get() = (outline and 0x00FFFFFF) or if (this == DARK) 0x8A000000.toInt() else 0x7A000000

    val badgeHighlight: Int
        get() = (accent and 0x00FFFFFF) or 0x55000000

    fun background(cornerRadius: Float = 0f, strokeWidth: Int = 0): GradientDrawable =
        GradientDrawable().apply {
            // Fills with the solid panelEnd color, and no gradient colors are set here.
            setColor(panelEnd)
            this.cornerRadius = cornerRadius
            // A zero or negative width leaves the drawable without a stroke.
            if (strokeWidth > 0) setStroke(strokeWidth, outline)
        }

    fun emptyBadge(
        density: Float,
        highlighted: Boolean = false,
    ): Drawable {
        val background =
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (highlighted) badgeHighlight else badgeFill)
            }
        val add = BadgeDrawable(BadgeDrawable.BadgeGlyph.ADD, if (highlighted) text else secondary)
        // The cast truncates toward zero, so at density 2.75 the inset is 7 × 2.75 = 19.25, which
        // becomes 19 px.
        val inset = (BADGE_INSET_DP * density).toInt()
        return LayerDrawable(arrayOf(background, add)).apply {
            // Index 1 is the glyph, so only the glyph shrinks while the oval keeps the full
            // bounds.
            setLayerInset(1, inset, inset, inset, inset)
        }
    }

    fun pinBadge(density: Float): Drawable {
        val background =
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(badgeFill)
            }
        val pin = BadgeDrawable(BadgeDrawable.BadgeGlyph.PIN, text)
        val inset = (PAUSE_BADGE_INSET_DP * density).toInt()
        return LayerDrawable(arrayOf(background, pin)).apply {
            setLayerInset(1, inset, inset, inset, inset)
        }
    }

    fun pauseBadge(density: Float): Drawable {
        val background =
            GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(badgeFill)
            }
        val pause = BadgeDrawable(BadgeDrawable.BadgeGlyph.PAUSE, text)
        val inset = (PAUSE_BADGE_INSET_DP * density).toInt()
        return LayerDrawable(arrayOf(background, pause)).apply {
            setLayerInset(1, inset, inset, inset, inset)
        }
    }

    companion object {
        const val BADGE_SIZE_DP = 28
        const val BADGE_INSET_DP = 7
        const val PAUSE_BADGE_SIZE_DP = 22
        const val PAUSE_BADGE_INSET_DP = 5
    }
}
