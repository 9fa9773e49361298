/*
 * Singleton one-argument function that moves a MatchResult2 on to its following match.
 * Regex.findAll passes it as the step function of a lazy sequence.
 */
package unnamed;

public final class NextMatchFunction extends DescriptorBase implements Function1 {
   public static final NextMatchFunction INSTANCE = new NextMatchFunction();

   public NextMatchFunction() {
      super(1, MatchResult2.class, "next", "next()Lkotlin/text/MatchResult;", 0);
   }

   @Override
   public Object invoke(Object match) {
      return nextMatch((MatchResult2) match);
   }

   public final MatchResult2 nextMatch(MatchResult2 match) {
      return match.next();
   }
}
