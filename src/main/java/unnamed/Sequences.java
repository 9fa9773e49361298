/*
 * Static helpers for building lazy element sequences: generators driven by a seed or a next
 * function, adapters over an iterator or an array, and flatten. flatten turns each inner sequence
 * into its iterator and uses a transformable sequence's own flatMap when one is available.
 */
package unnamed;

import java.util.Iterator;

public abstract class Sequences extends SequencesBase {

   public static final Iterator iterator(ElementIterable sequence) {
      return sequence.iterator();
   }

   public static final Object seedOf(Object seed) {
      return seed;
   }

   public static final Object invokeNext(Function0 nextFunction, Object previous) {
      return nextFunction.invoke();
   }

   public static ElementIterable generateSequence(Function0 nextFunction) {
      // The previous element is ignored, so nextFunction runs fresh on every step. The result is
      // wrapped by constrainOnce.
      return constrainOnce(new GeneratorSequence(nextFunction, previous -> invokeNext(nextFunction, previous)));
   }

   public static Iterator flattenIterator(ElementIterable sequence) {
      return iterator(sequence);
   }

   public static final ElementIterable flatMapSequence(ElementIterable sequence, Function1 iteratorOf) {
      if(sequence instanceof TransformableSequence) {
         return ((TransformableSequence)sequence).flatMap(iteratorOf);
      }
      // Fallback path: identity is the element transform, and iteratorOf supplies each inner
      // iterator.
      return new MappedSequence(sequence, element -> identity(element), iteratorOf);
   }

   public static ElementIterable createSequence(Function0 generatorFunction, Function1 nextFunction) {
      return new GeneratorSequence(generatorFunction, nextFunction);
   }

   public static ElementIterable emptySequence() {
      return IntRangeObject.INSTANCE;
   }

   public static ElementIterable asSequence(Iterator source) {
      // The same iterator object is returned on every call, so the sequence cannot restart; hence
      // the constrainOnce wrap.
      return constrainOnce(new ElementIterable() {
         @Override
         public Iterator iterator() {
            return source;
         }
      });
   }

   public static ElementIterable sequenceOf(Object... elements) {
      return ArrayOps.asSequence(elements);
   }

   public static final ElementIterable flatten(ElementIterable sequence) {
      return flatMapSequence(sequence, inner -> flattenIterator((ElementIterable) inner));
   }

   public static ElementIterable constrainOnce(ElementIterable sequence) {
      // Returning an existing OnceSequence as-is avoids nesting wrappers.
      if(sequence instanceof OnceSequence) {
         return sequence;
      }
      return new OnceSequence(sequence);
   }

   public static final Object identity(Object element) {
      return element;
   }

   public static ElementIterable generateSeededSequence(Object seed, Function1 nextFunction) {
      // A null seed yields an empty sequence
      if(seed == null) {
         return IntRangeObject.INSTANCE;
      }
      // The seed lambda returns the same seed each time the generator starts. nextFunction derives
      // every later element.
      return new GeneratorSequence(() -> seedOf(seed), nextFunction);
   }
}
