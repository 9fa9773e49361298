/*
 * Runs an action at most once per burst of requests: markPending sets a flag, and flush runs the
 * action only if the flag is set, clearing it first. The companion computes an icon's top-left
 * anchor centred in bounds and a rect placed below it.
 */
package io.github.caldalin.nextep.systemui;

import android.graphics.RectF;

import unnamed.Action;
import unnamed.BitmapPairFactory;
import unnamed.Token;
import unnamed.Pair;

public final class CachedFit {
    public static final Companion Companion = new Companion(null);
    public final Action action;
    public boolean dirty;
    
    public CachedFit(Action action) {
        this.action = action;
    }
    
    public final void markPending() {
        this.dirty = true;
    }
    
    public final void flush() {
        if (!this.dirty) return;
        // Cleared before invoking, so a markPending made during the action schedules a fresh run
        // instead of being lost.
        this.dirty = false;
        this.action.invoke();
    }
    
    public static final class Companion {
        public Companion() {}

        public Companion(Token marker) {
            this();
        }

        /**
         * The icon square is taken as width; e.g. bounds 0,0,100,200, width 40, height 30, gap 10:
         * anchor y = 100 - 20 = 80, top = 80 + 40 + 10 = 130, bottom 160 fits, giving
         * (0,130,100,160); null if bottom passes bounds.bottom.
         */
        public final RectF placeBelow(RectF bounds, int width, int height, int gap) {
            int top = ((Number) anchorAt(bounds, width).getSecond()).intValue() + width + gap;
            float bottom = top + height;
            if (bottom > bounds.bottom) return null;
            return new RectF(bounds.left, top, bounds.right, bottom);
        }
        
        public final Pair anchorAt(RectF bounds, int icon) {
            float startX = bounds.centerX() - icon / 2f;
            float startY = bounds.centerY() - icon / 2f;
            return BitmapPairFactory.pairOf((int) startX, (int) startY);
        }
    }
}
