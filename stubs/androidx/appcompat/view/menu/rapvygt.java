/*
 * Stand-in for the appcompat menu presenter type kept under its obfuscated name rapvygt
 * (androidx.appcompat.view.menu). The code names only its nested callback type sshnoyf, as a parameter.
 */
package androidx.appcompat.view.menu;

public interface rapvygt {
    interface sshnoyf {
    }
}
