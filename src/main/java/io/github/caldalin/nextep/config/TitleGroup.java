package io.github.caldalin.nextep.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.WidgetCatalog;

/**
 * One group of the top bar title: a large and a small widget slot, the custom texts they show when
 * their key is "text", and whether the group is hidden.
 */
public final class TitleGroup {
    public static final Companion Companion = new Companion();

    public final String big;
    public final String small;
    public final String text;
    public final String smallText;
    public final boolean hidden;

    public TitleGroup(String big, String small, String text, String smallText, boolean hidden) {
        this.big = big;
        this.small = small;
        this.text = text;
        this.smallText = smallText;
        this.hidden = hidden;
    }

    public final String getBig() {
        return this.big;
    }

    public final String getSmall() {
        return this.small;
    }

    public final String getText() {
        return this.text;
    }

    public final String getSmallText() {
        return this.smallText;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final TitleGroup copy(String big, String small, String text, String smallText, boolean hidden) {
        return new TitleGroup(big, small, text, smallText, hidden);
    }

    /** Each set bit of mask keeps the group's own value of that argument (1 big ... 16 hidden). */
    public static TitleGroup copy$default(TitleGroup group, String big, String small, String text, String smallText, boolean hidden, int mask, Object marker) {
        if ((mask & 1) != 0) {
            big = group.big;
        }
        if ((mask & 2) != 0) {
            small = group.small;
        }
        if ((mask & 4) != 0) {
            text = group.text;
        }
        if ((mask & 8) != 0) {
            smallText = group.smallText;
        }
        if ((mask & 16) != 0) {
            hidden = group.hidden;
        }
        return group.copy(big, small, text, smallText, hidden);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TitleGroup)) {
            return false;
        }
        TitleGroup that = (TitleGroup) other;
        return this.big.equals(that.big) && this.small.equals(that.small) && this.text.equals(that.text)
                && this.smallText.equals(that.smallText) && this.hidden == that.hidden;
    }

    @Override
    public int hashCode() {
        int result = this.big.hashCode();
        result = result * 31 + this.small.hashCode();
        result = result * 31 + this.text.hashCode();
        result = result * 31 + this.smallText.hashCode();
        return result * 31 + (this.hidden ? 1 : 0);
    }

    @Override
    public String toString() {
        return "TitleGroup(big=" + this.big + ", small=" + this.small + ", text=" + this.text + ", smallText=" + this.smallText + ", hidden=" + this.hidden + ")";
    }

    public static final class Companion {
        /** The app title with no small slot: the group of the title row itself. */
        public final TitleGroup createDefault() {
            return new TitleGroup("title", "none", "", "", false);
        }

        public final List<TitleGroup> defaultTitleGroups() {
            List<TitleGroup> groups = new ArrayList<>();
            groups.add(new TitleGroup("time", "date", "", "", false));
            groups.add(new TitleGroup("battery", "charging", "", "", false));
            groups.add(new TitleGroup("cpu", "memory", "", "", true));
            groups.add(new TitleGroup("network", "none", "", "", true));
            groups.add(new TitleGroup("text", "none", "", "", true));
            return groups;
        }

        /** Custom texts are trimmed and cut to 16 characters. */
        public final String normalizeText(String text) {
            String trimmed = text == null ? "" : text.trim();
            return trimmed.length() > 16 ? trimmed.substring(0, 16) : trimmed;
        }

        public final String serialize(List<TitleGroup> groups) {
            JSONArray array = new JSONArray();
            try {
                for (TitleGroup group : groups) {
                    array.put(new JSONObject()
                            .put("big", group.big)
                            .put("small", group.small)
                            .put("text", group.text)
                            .put("smallText", group.smallText)
                            .put("hidden", group.hidden));
                }
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return array.toString();
        }

        /**
         * Unknown widget keys fall back to the defaults of their position; an absent, empty or
         * unreadable value gives the default groups.
         */
        public final List<TitleGroup> parse(String value) {
            List<TitleGroup> defaults = defaultTitleGroups();
            if (value == null || value.isEmpty()) {
                return defaults;
            }
            try {
                JSONArray array = new JSONArray(value);
                List<TitleGroup> groups = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    TitleGroup fallback = i < defaults.size() ? defaults.get(i) : new TitleGroup("text", "none", "", "", true);
                    groups.add(new TitleGroup(
                            WidgetCatalog.INSTANCE.normalizeKey(item.optString("big", null), fallback.big),
                            WidgetCatalog.INSTANCE.normalizeKey(item.optString("small", null), fallback.small),
                            normalizeText(item.optString("text", "")),
                            normalizeText(item.optString("smallText", "")),
                            item.optBoolean("hidden", false)));
                }
                return groups.isEmpty() ? defaults : groups;
            } catch (org.json.JSONException e) {
                return defaults;
            }
        }
    }
}
