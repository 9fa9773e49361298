package unnamed;

/** Told the id of a virtual display once it exists, or null when it could not be created. */
public interface DisplayCallback {
    void accept(Object displayId);
}
