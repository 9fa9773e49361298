package unnamed;

/**
 * A pool of reusable objects (core Pools.Pool): acquire gives a pooled object or null, release hands one back and
 * tells whether the pool kept it.
 */
public interface ListPool {
    Object acquire();

    boolean release(Object instance);
}
