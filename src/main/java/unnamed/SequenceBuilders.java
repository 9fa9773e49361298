package unnamed;

import java.util.Iterator;

public abstract class SequenceBuilders {
  /**
   * Each call to iterator() starts a fresh run of the block.
   */
  public static final ElementIterable asIterable(final CoroutineBody block) {
    return new ElementIterable() {
      @Override
      public Iterator iterator() {
        return SequenceBuilders.iterator(block);
      }
    };
  }

  public static final Iterator iterator(CoroutineBody block) {
    BuilderIterator builderIterator = 
        new BuilderIterator();
    // The same iterator is passed twice, as the step's receiver and as its continuation target, so
    // steps resume into it.
    builderIterator.setStep(SequenceBuilderHelper.createCoroutine(block, builderIterator, builderIterator));
    return builderIterator;
  }
}
