/*
 * Stand-in for androidx.startup.InitializationProvider (androidx.startup:startup-runtime, served only inside an AAR):
 * the content provider whose manifest meta-data lists the components to start. The code names only the class, to
 * find the provider's entry in the package manager.
 */
package androidx.startup;

public class InitializationProvider {
}
