package unnamed;

/**
 * A font family given as font resources of the app (a font-family resource with its font
 * entries), as opposed to fonts fetched from a provider.
 */
public abstract class FontFamilyResults {
    public static class FontFamilyResult {
        public final FontFamilyResults.FontFileEntry[] entries;

        public FontFamilyResult(FontFamilyResults.FontFileEntry[] entries) {
            this.entries = entries;
        }

        public FontFamilyResults.FontFileEntry[] getEntries() {
            return this.entries;
        }
    }

    /**
     * One font of the family: its font resource id and the style, collection index and variation
     * settings to load it with.
     */
    public static class FontFileEntry {
        public final int resourceId;
        public final int weight;
        public final boolean italic;
        public final int ttcIndex;
        public final String variationSettings;

        public FontFileEntry(int resourceId, int weight, boolean italic, int ttcIndex, String variationSettings) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
            this.ttcIndex = ttcIndex;
            this.variationSettings = variationSettings;
        }

        public int getResourceId() {
            return this.resourceId;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }
    }
}
