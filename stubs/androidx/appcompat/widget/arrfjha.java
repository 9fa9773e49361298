/*
 * Stand-in for the appcompat menu callback type kept under its obfuscated name arrfjha (androidx.appcompat.widget).
 * The code names it only as a parameter type.
 */
package androidx.appcompat.widget;

public interface arrfjha {
}
