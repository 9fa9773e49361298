/*
 * Builds iterators from a block by creating a BuilderIterator and then giving it, as its step, a
 * coroutine over the block, with the iterator passed as both extra arguments.
 */
package unnamed;

import java.util.Iterator;
import kotlin.jvm.functions.Function2;

public abstract class SequenceBuilders {
  /**
   * Every iterator() call builds a fresh iterator, so the block starts over on each iteration.
   */
  public static final ElementIterable asIterable(final Function2 block) {
    return new ElementIterable() {
      @Override
      public Iterator iterator() {
        return SequenceBuilders.iterator(block);
      }
    };
  }

  public static final Iterator iterator(Function2 block) {
    BuilderIterator builderIterator = 
        new BuilderIterator();
    builderIterator.setStep(SequenceBuilderHelper.createCoroutine(block, builderIterator, builderIterator));
    return builderIterator;
  }
}
