/*
 * Builds pinyin search keys for labels and matches typed queries against them. buildKey walks a
 * label one character at a time and fills two parallel spelling variants. Han characters are
 * transliterated through the shared ICU transliterator, with PINYIN_OVERRIDES giving a second
 * reading for a few characters; other letters and digits are lowercased as-is. The result is a Key
 * holding the normalized label and the distinct full spellings and initials. matches normalizes
 * the query the same way and checks it against the label, then the full spellings, then the
 * initials; buildFlagMap is a separate helper over a list and a set.
 */
package io.github.caldalin.nextep.config;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.CollectionUtils;
import unnamed.FlowFactory;
import unnamed.StringSlices;
import unnamed.BitmapPairFactory;
import unnamed.LazyValue;
import unnamed.MathUtils;
import unnamed.ListUtils;
import unnamed.CollectionUtils2;
import unnamed.Equality;
import unnamed.CharFilter;
import unnamed.CollectionSizes;
import unnamed.MapUtils;
import unnamed.StringHelpers;

/**
 * 做搜索key: builds pinyin search keys for labels and matches queries against them.
 */
public final class PinyinKeyMaker {

    public static final PinyinKeyMaker INSTANCE = new PinyinKeyMaker();

    // Readings for polyphonic characters, used as a second variant next to the transliterated one
    public static final Map<Character, String> PINYIN_OVERRIDES = MapUtils.mapOf(
        BitmapPairFactory.pairOf('乐', "yue"),
        BitmapPairFactory.pairOf('行', "hang"),
        BitmapPairFactory.pairOf('长', "chang"),
        BitmapPairFactory.pairOf('重', "chong")
    );

    /**
     * getTransliterator reads the instance through getValue, with createTransliterator as the
     * supplier, so every key built shares one transliterator.
     */
    public static final LazyValue transliterator = FlowFactory.createFlow(PinyinKeyMaker::createTransliterator);

    public static Transliterator createTransliterator() {
        // Han-Latin turns Han characters into pinyin with tone marks, and Latin-ASCII then strips
        // the diacritics, leaving plain ASCII letters.
        return Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public final Key buildKey(String label) {
        // Index 0 collects the transliterated reading and index 1 the override reading. Each kept
        // character appends to both, so the two variants differ only at characters listed in
        // PINYIN_OVERRIDES.
        List<StringBuilder> fullBuilders = CollectionUtils2.listOf(new StringBuilder(), new StringBuilder());
        List<StringBuilder> initialBuilders = CollectionUtils2.listOf(new StringBuilder(), new StringBuilder());
        int i = 0;
        for (int length = label.length(); i < length; i++) {
            char charAt = label.charAt(i);
            Iterable<String> syllables;
            if (Character.UnicodeScript.of(charAt) == Character.UnicodeScript.HAN) {
                // Each character is transliterated alone, so its reading does not depend on its
                // neighbours in the label.
                String lowerCase = getTransliterator().transliterate(String.valueOf(charAt)).toLowerCase(Locale.ROOT);
                StringBuilder letters = new StringBuilder();
                int lowerLength = lowerCase.length();
                for (int j = 0; j < lowerLength; j++) {
                    char letter = lowerCase.charAt(j);
                    // Only letters are kept, so anything else left in the transliteration never
                    // reaches the key.
                    if (Character.isLetter(letter)) {
                        letters.append(letter);
                    }
                }
                String pinyin = letters.toString();
                // Characters without an override reuse the transliterated reading, so both
                // variants advance by the same syllable.
                String override = PINYIN_OVERRIDES.get(charAt);
                if (override == null) {
                    override = pinyin;
                }
                syllables = CollectionUtils2.listOf(pinyin, override);
            } else {
                // Punctuation and symbols are dropped from the spellings and initials entirely,
                // though normalize may still keep them in the label.
                if (!Character.isLetterOrDigit(charAt)) {
                    continue;
                }
                // The same lowercased character is added twice, so both variants advance. For
                // example, "A-1" yields full ["a1"] and initials ["a1"] after de-duplication.
                ArrayList<String> copies = new ArrayList<>(2);
                for (int j = 0; j < 2; j++) {
                    copies.add(String.valueOf(Character.toLowerCase(charAt)));
                }
                syllables = copies;
            }
            int index = 0;
            for (Object obj : syllables) {
                int nextIndex = index + 1;
                if (index < 0) {
                    CollectionUtils2.throwIndexOverflow();
                }
                String syllable = (String) obj;
                fullBuilders.get(index).append(syllable);
                // If the transliteration produced no letters, the syllable is empty and nothing is
                // added to the initials. For a non-Han character, its initial is the character
                // itself.
                Character initial = StringSlices.firstOrNull(syllable);
                if (initial != null) {
                    initialBuilders.get(index).append(initial.charValue());
                }
                index = nextIndex;
            }
        }
        String normalized = normalize(label);
        ArrayList<String> fullSpellings = new ArrayList<>(CollectionSizes.sizeOrDefault(fullBuilders, 10));
        Iterator<StringBuilder> it = fullBuilders.iterator();
        while (it.hasNext()) {
            fullSpellings.add(it.next().toString());
        }
        // distinct collapses the two variants when no override character occurs, which leaves a
        // single spelling.
        List<String> full = ListUtils.distinct(fullSpellings);
        ArrayList<String> initials = new ArrayList<>(CollectionSizes.sizeOrDefault(initialBuilders, 10));
        Iterator<StringBuilder> it2 = initialBuilders.iterator();
        while (it2.hasNext()) {
            initials.add(it2.next().toString());
        }
        return new Key(normalized, full, ListUtils.distinct(initials));
    }

    public final Transliterator getTransliterator() {
        return (Transliterator) transliterator.getValue();
    }

    public final String normalize(String text) {
        String lowerCase = text.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int length = lowerCase.length();
        while (i < length) {
            char charAt = lowerCase.charAt(i);
            i++;
            if (!CharFilter.isIgnorable(charAt)) {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }

    /**
     * The same normalize runs on labels and queries, so case and ignorable characters cannot cause
     * a mismatch.
     */
    public final boolean matches(Key key, String query) {
        String normalized = normalize(query);
        // A query that normalizes to empty matches every key.
        if (normalized.length() == 0) {
            return true;
        }
        // The checks run from the label to the full spellings to the initials, and the first hit
        // returns. A query character that normalize keeps but buildKey drops can only match
        // through the label.
        if (StringHelpers.contains$default(key.getLabel(), normalized, false, 2, null)) {
            return true;
        }
        List<String> full = key.getFull();
        boolean matchedFull = false;
        if (!full.isEmpty()) {
            Iterator<String> it = full.iterator();
            while (true) {
                if (it.hasNext()) {
                    if (StringHelpers.contains$default((String) it.next(), normalized, false, 2, null)) {
                        matchedFull = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (matchedFull) {
                return true;
            }
        }
        List<String> initials = key.getInitials();
        boolean matchedInitials = false;
        if (initials.isEmpty()) {
            return false;
        }
        Iterator<String> it2 = initials.iterator();
        while (true) {
            if (it2.hasNext()) {
                // An initials match lets a query such as "cc" hit a two-character label whose
                // syllables both start with c.
                if (StringHelpers.contains$default((String) it2.next(), normalized, false, 2, null)) {
                    matchedInitials = true;
                    break;
                }
            } else {
                break;
            }
        }
        return matchedInitials;
    }

    /**
     * Search key: normalized label plus full pinyin and initials variants.
     */
    public static final class Key {

        /**
         * Holds the normalized label from normalize, not the text passed to buildKey.
         */
        public final String label;

        public final List<String> full;

        public final List<String> initials;

        public Key(String label, List<String> full, List<String> initials) {
            this.label = label;
            this.full = full;
            this.initials = initials;
        }

        public final String getLabel() {
            return label;
        }

        public final List<String> getFull() {
            return full;
        }

        public final List<String> getInitials() {
            return initials;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            if (!Equality.areEqual(label, other.label)) {
                return false;
            }
            if (!Equality.areEqual(full, other.full)) {
                return false;
            }
            if (!Equality.areEqual(initials, other.initials)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (label.hashCode() * 31 + full.hashCode()) * 31 + initials.hashCode();
        }

        @Override
        public String toString() {
            return "Key(label=" + label + ", full=" + full + ", initials=" + initials + ")";
        }
    }

    /**
     * Items not in the set map to true; if every item is in the set, all items map to false.
     */
    public final Map<String, Boolean> buildFlagMap(List<String> list, Set<String> set) {
        // The method returns as soon as the first missing item is seen; that item and all later
        // missing items are then collected in list order. For example, [a, b, c] with the set {b}
        // gives {a=true, c=true}. The set {a, b, c} gives all three mapped to false, and an empty
        // list gives an empty map.
        if (!list.isEmpty()) {
            for (String str : list) {
                if (!set.contains(str)) {
                    ArrayList<String> missing = new ArrayList<>();
                    for (String item : list) {
                        if (!set.contains(item)) {
                            missing.add(item);
                        }
                    }
                    // The capacity is sized from the missing count, with a floor of 16. Duplicate
                    // items in the list collapse into a single entry.
                    LinkedHashMap<String, Boolean> linkedHashMap2 = new LinkedHashMap<>(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.sizeOrDefault(missing, 10)), 16));
                    int size = missing.size();
                    int i = 0;
                    while (i < size) {
                        String item = missing.get(i);
                        i++;
                        linkedHashMap2.put(item, true);
                    }
                    return linkedHashMap2;
                }
            }
        }
        Iterable<String> iterable = list;
        LinkedHashMap<String, Boolean> linkedHashMap = new LinkedHashMap<>(MathUtils.coerceAtLeast(CollectionUtils.mapCapacity(CollectionSizes.sizeOrDefault(iterable, 10)), 16));
        Iterator<String> it = iterable.iterator();
        while (it.hasNext()) {
            // This is reached only when every item is in the set, so each entry maps to false.
            linkedHashMap.put(it.next(), false);
        }
        return linkedHashMap;
    }
}
