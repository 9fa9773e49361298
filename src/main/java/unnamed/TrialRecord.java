package unnamed;

/**
 * Abstract TrialRecordBase subtype that adds no members of its own.
 */
public abstract class TrialRecord extends TrialRecordBase {}
