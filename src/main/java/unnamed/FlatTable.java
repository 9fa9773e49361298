/*
 * Reads fields from a little-endian table in a ByteBuffer through FlatTableBase lookups, where a
 * zero slot offset means the field is absent.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class FlatTable extends FlatTableBase {
    public FlatTable init(int i, ByteBuffer byteBuffer) {
        initTable(i, byteBuffer);
        return this;
    }

    public void initTable(int i, ByteBuffer byteBuffer) {
        initBase(i, byteBuffer);
    }

    /**
     * Switches the caller's buffer to little-endian, then finds the root at the int stored at
     * position, plus position.
     */
    public static FlatTable getRootAs(ByteBuffer byteBuffer, FlatTable flatTable) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return flatTable.init(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public static FlatTable getRoot(ByteBuffer byteBuffer) {
        return getRootAs(byteBuffer, new FlatTable());
    }

    public int getVersion() {
        int offset = getOffset(4);
        return offset != 0 ? this.buffer.getInt(tableOffset + offset) : 0;
    }

    public int getSize() {
        int offset = getOffset(6);
        return offset != 0 ? getIndirectInt(offset) : 0;
    }

    /**
     * Shares slot 6 with getSize. Element i is read 4 * i bytes from getVectorEnd. When the field
     * is absent it returns null rather than flatStruct.
     */
    public FlatStruct getItem(FlatStruct flatStruct, int i) {
        int offset = getOffset(6);
        return offset != 0 ? flatStruct.assign(getIndirect(getVectorEnd(offset) + (i * 4)), this.buffer) : null;
    }
}
