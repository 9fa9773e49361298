/*
 * Holds a frame's type, count, payload and compressed flag in final fields; the payload array is
 * stored as passed.
 */
package unnamed;

public class Packet {
    public final FrameType type;
    public final int count;
    public final byte[] payload;
    public final boolean compressed;

    public Packet(FrameType type, int count, byte[] payload, boolean compressed) {
        this.type = type;
        this.count = count;
        this.payload = payload;
        this.compressed = compressed;
    }

}
