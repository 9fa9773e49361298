package unnamed;

/** Where the news that a code needs checking again came from. */
public enum ReportSource {
    SERVER
}
