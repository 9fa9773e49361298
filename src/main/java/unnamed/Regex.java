/*
 * Thin wrapper over java.util.regex.Pattern with find, findAll, whole-match and contains tests,
 * split and replace on CharSequence input. Every method except toString and the constructors
 * builds a fresh Matcher from the single compiled pattern, so no matcher state survives between
 * calls. findAll returns a lazy sequence whose first match comes from find and whose later ones
 * come from NextMatchFunction. The $default statics set startIndex to 0 when bit 2 of the mask is
 * set.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.text.RegexOption;

public final class Regex implements Serializable {
   public static final Options Companion = new Options(null);
   public final Pattern pattern;

   public Regex(Pattern nativePattern) {
      this.pattern = nativePattern;
   }

   public Regex(String pattern) {
      this(Pattern.compile(pattern));
   }

   public Regex(String pattern, RegexOption option) {
      // The option's flag value passes through canonicalize, so a value with CASE_INSENSITIVE (2)
      // also gains UNICODE_CASE (64).
      this(Pattern.compile(pattern, Options.canonicalizeFlags(Companion, option.getValue())));
   }

   public static ElementIterable findAll$default(Regex regex, CharSequence input, int startIndex, int mask, Object marker) {
      // Bit 2 of the mask means the caller gave no startIndex, so the search starts at index 0.
      if ((mask & 2) != 0) {
         startIndex = 0;
      }

      return regex.findAll(input, startIndex);
   }

   public static MatchResult2 find$default(Regex regex, CharSequence input, int startIndex, int mask, Object marker) {
      if ((mask & 2) != 0) {
         startIndex = 0;
      }

      return regex.find(input, startIndex);
   }

   public final MatchResult2 find(CharSequence input, int startIndex) {
      Matcher matcher = this.pattern.matcher(input);
      // The search from startIndex is handed to RegexKt.findMatch together with the input.
      return RegexKt.findMatch(matcher, startIndex, input);
   }

   public final boolean matches(CharSequence input) {
      return this.pattern.matcher(input).matches();
   }

   public final boolean containsMatchIn(CharSequence input) {
      return this.pattern.matcher(input).find();
   }

   public static MatchResult2 findFrom(Regex regex, CharSequence input, int startIndex) {
      return regex.find(input, startIndex);
   }

   public final ElementIterable findAll(CharSequence input, int startIndex) {
      // This check runs eagerly, before any matching. startIndex may equal the length, so 5 is
      // accepted for a 5-character input.
      if (startIndex < 0 || startIndex > input.length()) {
         throw new IndexOutOfBoundsException("Start index out of bounds: " + startIndex + ", input length: "
               + input.length());
      }
      // The first match is only computed when the sequence is iterated. Each later element comes
      // from NextMatchFunction calling next() on the previous match.
      return Sequences.createSequence(() -> findFrom(this, input, startIndex), NextMatchFunction.INSTANCE);
   }

   public final List split(CharSequence input, int limit) {
      StringHelpers.requireNonNegative(limit);
      Matcher matcher = this.pattern.matcher(input);
      // A limit of 1 asks for a single piece, and no match leaves nothing to split, so both cases
      // return the whole input as one element. A limit of 0 means no limit.
      if (limit != 1 && matcher.find()) {
         // The initial capacity is min(limit, 10), or 10 when there is no limit.
         ArrayList result = new ArrayList<>(limit > 0 ? kotlin.ranges.RangesKt.coerceAtMost(limit, 10) : 10);
         // limit0 is the number of pieces to cut before the tail. For limit 0 it is -1, which
         // never equals a size, so splitting runs to the last match.
         int limit0 = limit - 1;
         int index = 0;

         // Each pass adds the text before the match and moves index past it. Splitting "a,b,c" on
         // "," with limit 2 adds "a", stops at size 1 = limit0, then appends the tail "b,c".
         do {
            result.add(input.subSequence(index, matcher.start()).toString());
            index = matcher.end();
         } while ((limit0 < 0 || result.size() != limit0) && matcher.find());

         result.add(input.subSequence(index, input.length()).toString());
         return result;
      } else {
         return CollectionUtils2.listOf(input.toString());
      }
   }

   @Override
   public String toString() {
      return this.pattern.toString();
   }

   public final String replace(CharSequence input, String replacement) {
      return this.pattern.matcher(input).replaceAll(replacement);
   }

   /**
    * Helpers shared by every Regex through Companion. The Token constructor argument is ignored.
    */
   public static final class Options {
      public Options() {
      }

      public Options(Token marker) {
         this();
      }

      // CASE_INSENSITIVE (2) also turns on UNICODE_CASE (64)
      public final int canonicalize(int flags) {
         return (flags & 2) != 0 ? flags | 64 : flags;
      }

      public final String quote(String literal) {
         // Wraps the literal so that its metacharacters match only themselves.
         return Pattern.quote(literal);
      }

      public static final int canonicalizeFlags(Options options, int flags) {
         return options.canonicalize(flags);
      }
   }
}
