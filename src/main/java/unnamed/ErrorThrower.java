/*
 * Always throws IllegalStateException whose message is base, then offset, then extra.
 */
package unnamed;

public final class ErrorThrower {
         public static void fail(String base, int offset, Object extra) {
           StringBuilder sb = new StringBuilder(base);
           sb.append(offset).append(extra);
           throw new IllegalStateException(sb.toString());
         }
       }
