package unnamed;

/**
 * Kind of a Packet's frame.
 */
public enum FrameType {
}
