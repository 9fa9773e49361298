package unnamed;

public abstract class SequenceBase {
}
