package unnamed;

import java.util.Random;

public final class ThreadLocalRandomHolder extends FrameRect {
   /**
    * Each thread gets its own Random, so no Random instance is shared across threads.
    */
   public final RandomThreadLocal randomLocal = new RandomThreadLocal();

   @Override
   public Random getRandom() {
      Object value = this.randomLocal.get();
      return (Random)value;
   }
}
