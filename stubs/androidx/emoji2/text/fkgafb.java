/*
 * Stand-in for the emoji2 metadata repository (androidx.emoji2.text, kept here under its obfuscated name fkgafb):
 * the emoji typeface, the metadata table read from the font, and the char array that holds each emoji's glyph
 * as two chars. Members called by the code only.
 */
package androidx.emoji2.text;

import android.graphics.Typeface;

import unnamed.FlatStruct;
import unnamed.FlatTable;

public final class fkgafb {
    private final Typeface typeface;
    private final Table table;
    private final char[] emojiCharArray;

    public fkgafb(Typeface typeface, FlatTable metadataList) {
        this.typeface = typeface;
        this.table = new Table(metadataList);
        this.emojiCharArray = new char[metadataList.getSize() * 2];
    }

    /** The metadata table. */
    public Table glxgxfl() {
        return table;
    }

    /** The emoji typeface. */
    public Typeface rissvex() {
        return typeface;
    }

    /** The glyph chars, two for each emoji. */
    public char[] arrfjha() {
        return emojiCharArray;
    }

    public static final class Table {
        private final FlatTable list;

        Table(FlatTable list) {
            this.list = list;
        }

        /** Points the struct at entry index of the table. */
        public FlatStruct sjhddsgns(FlatStruct struct, int index) {
            return list.getItem(struct, index);
        }
    }
}
