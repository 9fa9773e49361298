package unnamed;

/**
 * The fragment manager whose lifecycle listeners a ListenerRegistry holds (fragment FragmentManager); the code names
 * the type only.
 */
public abstract class ListenerOwner {
}
