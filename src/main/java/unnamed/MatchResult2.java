/*
 * Declares a node with a string value, children and a successor.
 */
package unnamed;

import java.util.List;

public interface MatchResult2 {

  java.lang.String getValue();

  List getChildren();

  MatchResult2 next();
}
