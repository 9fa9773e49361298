package unnamed;

import java.nio.ByteBuffer;

/**
 * One emoji entry of the metadata table (emoji2 flatbuffer MetadataItem): id, default-emoji flag, sdk-added and
 * compat-added versions, width, height and the vector of code points.
 */
public final class FlatStruct extends FlatTableBase {
    public FlatStruct assign(int i, ByteBuffer byteBuffer) {
        initBase(i, byteBuffer);
        return this;
    }

    public int id() {
        int offset = getOffset(4);
        return offset != 0 ? this.buffer.getInt(tableOffset + offset) : 0;
    }

    public boolean isSupported() {
        int offset = getOffset(6);
        return offset != 0 && this.buffer.get(tableOffset + offset) != 0;
    }

    public short flags() {
        int offset = getOffset(8);
        return offset != 0 ? this.buffer.getShort(tableOffset + offset) : 0;
    }

    public short advance() {
        int offset = getOffset(12);
        return offset != 0 ? this.buffer.getShort(tableOffset + offset) : 0;
    }

    public short height() {
        int offset = getOffset(14);
        return offset != 0 ? this.buffer.getShort(tableOffset + offset) : 0;
    }

    public int codepoint(int n) {
        int offset = getOffset(16);
        return offset != 0 ? this.buffer.getInt(getVectorEnd(offset) + (n * 4)) : 0;
    }

    public int codepointCount() {
        int offset = getOffset(16);
        return offset != 0 ? getIndirectInt(offset) : 0;
    }
}
