package unnamed;

/**
 * A pool holding at most maxPoolSize spare objects (core Pools.SimplePool); the last released is acquired first.
 */
public class BoundedListPool implements ListPool {
    public final Object[] pool;
    public int poolSize;

    public BoundedListPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @Override
    public Object acquire() {
        if (poolSize > 0) {
            int lastPooledIndex = poolSize - 1;
            Object instance = pool[lastPooledIndex];
            pool[lastPooledIndex] = null;
            poolSize--;
            return instance;
        }
        return null;
    }

    @Override
    public boolean release(Object instance) {
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize < pool.length) {
            pool[poolSize] = instance;
            poolSize++;
            return true;
        }
        return false;
    }
}
