/*
 * Adds no members; all behavior comes from RestorerBase.
 */
package unnamed;

public class RestorerImpl extends RestorerBase {
}
