/*
 * Computes a value once, on first request, and caches it, using double-checked locking on a
 * volatile field.
 */
package unnamed;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;

public final class ProducerFlow implements LazyValue, Serializable {
   public Action initializer;
   public volatile Object cachedValue;
   public final Object lock;

   public ProducerFlow(Action initializer, Object lock, int mask, Token marker) {
      // When bit 2 of mask is set, the given lock is discarded and the instance locks on itself.
      this(initializer, (mask & 2) != 0 ? null : lock);
   }

   public ProducerFlow(Action initializer, Object lock) {
      this.initializer = initializer;
      this.cachedValue = UNINITIALIZED_VALUE.INSTANCE;
      this.lock = lock == null ? this : lock;
   }

   @Override
   public Object getValue() {
      Object value = this.cachedValue;
      // Once a value has been published through the volatile field, it is returned without
      // locking.
      if (value != UNINITIALIZED_VALUE.INSTANCE) {
         return value;
      }

      Object result;
      synchronized(this.lock) {
         result = this.cachedValue;
         // Checked again under the lock so only one thread runs the initializer. If the
         // initializer throws, cachedValue keeps the sentinel and a later call runs it again.
         if (result == UNINITIALIZED_VALUE.INSTANCE) {
            Action initializer = this.initializer;
            result = initializer.invoke();
            this.cachedValue = result;
            // Dropping the initializer lets whatever it captured be garbage-collected.
            this.initializer = null;
         }
      }

      return result;
   }

   public boolean isInitialized() {
      return this.cachedValue != UNINITIALIZED_VALUE.INSTANCE;
   }

   @Override
   public String toString() {
      // Reading the value here never triggers initialization.
      return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
   }
}
