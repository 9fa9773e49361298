package unnamed;

/** The verdict on the module's own signature: the author's build, another signer's, or unreadable. */
public enum LicenseState {
    NOT_AUTHOR,
    UNREADABLE,
    GENUINE
}
