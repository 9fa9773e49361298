/*
 * Backs a Kotlin Random with a per-thread java.util.Random: getImpl returns the calling thread's
 * instance from randomLocal.
 */
package unnamed;

import java.util.Random;

public final class ThreadLocalRandomHolder extends kotlin.random.AbstractPlatformRandom {
   public final RandomThreadLocal randomLocal = new RandomThreadLocal();

   @Override
   public Random getImpl() {
      Object value = this.randomLocal.get();
      return (Random)value;
   }
}
