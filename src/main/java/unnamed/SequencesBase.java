package unnamed;

public abstract class SequencesBase {
}
