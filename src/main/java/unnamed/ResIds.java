/*
 * Declares one mutable static int identifier for content.
 */
package unnamed;

public abstract class ResIds {
    public static int contentId = 2131296694;
}
