/*
 * Holds one public, non-final static int identifier that callers can read or reassign.
 */
package unnamed;

public abstract class ResourceIds9 {
   public static int dialogWidthRes = 2131034112;
}
