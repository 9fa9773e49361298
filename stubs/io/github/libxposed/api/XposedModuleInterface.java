/*
 * Stand-in for the libxposed framework's module callbacks (io.github.libxposed.api.XposedModuleInterface), which no
 * package registry serves. Only the part a module entry uses: the framework calls onSystemServerLoaded once in
 * system_server and onPackageLoaded for each scoped package loaded into a process, handing over the package name
 * and its class loader.
 */
package io.github.libxposed.api;

public interface XposedModuleInterface {
    /** What the framework hands over when a scoped package is loaded. */
    interface PackageLoadedParam {
        String getPackageName();

        ClassLoader getClassLoader();
    }

    /** What the framework hands over when system_server is loaded. */
    interface SystemServerLoadedParam {
        ClassLoader getClassLoader();
    }

    default void onPackageLoaded(PackageLoadedParam param) {
    }

    default void onSystemServerLoaded(SystemServerLoadedParam param) {
    }
}
