/*
 * Reads fields of a table stored in a ByteBuffer, where the table starts with a relative offset to
 * a vtable of 16-bit field offsets. initBase must be called before the other methods. They return
 * absolute buffer positions or values read from them.
 */
package unnamed;

import java.nio.ByteBuffer;

public abstract class FlatTableBase {
   public int vtableOffset;
   public ByteBuffer buffer;
   public int vtableLength;
   public int tableOffset;
   public PanelBase defaultInstance = PanelBase.getInstance();

   /**
    * Example: tableOffset 100 with the int 20 stored there gives vtableOffset 80, and a short 8 at
    * 80 makes vtableLength 8. A null buffer sets all three positions to zero.
    */
   public void initBase(int _i, ByteBuffer _bb) {
      this.buffer = _bb;
      if (_bb != null) {
         this.tableOffset = _i;
         this.vtableOffset = this.tableOffset - this.buffer.getInt(this.tableOffset);
         this.vtableLength = this.buffer.getShort(this.vtableOffset);
      } else {
         this.tableOffset = 0;
         this.vtableOffset = 0;
         this.vtableLength = 0;
      }

   }

   /**
    * Takes a byte position within the vtable; slots at or past vtableLength give 0, meaning the
    * field is absent. With the example above, getOffset(4) reads the short at 84 and getOffset(8)
    * returns 0.
    */
   public int getOffset(int vtableOffset) {
      return vtableOffset < this.vtableLength ? this.buffer.getShort(this.vtableOffset + vtableOffset) : 0;
   }

   /**
    * Follows the relative int found at tableOffset plus offset and returns the int at the position
    * it points to.
    */
   public int getIndirectInt(int offset) {
      offset += this.tableOffset;
      return this.buffer.getInt(offset + this.buffer.getInt(offset));
   }

   /**
    * Returns the position just past the 4-byte length prefix of the vector referenced at
    * tableOffset plus vectorOffset.
    */
   public int getVectorEnd(int vectorOffset) {
      vectorOffset += this.tableOffset;
      vectorOffset += this.buffer.getInt(vectorOffset);
      return vectorOffset + 4;
   }

   /**
    * Turns a position holding a relative int into the absolute position it points to.
    */
   public int getIndirect(int offset) {
      return offset + this.buffer.getInt(offset);
   }
}
