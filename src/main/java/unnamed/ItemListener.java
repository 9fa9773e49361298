package unnamed;

/**
 * Told which tile of a selectable row was clicked.
 */
public interface ItemListener {
    void onItemChosen(int index);
}
