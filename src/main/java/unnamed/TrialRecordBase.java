package unnamed;

/**
 * Base type of TrialRecord; the code names it only as that superclass and calls none of its members.
 */
public abstract class TrialRecordBase {
}
