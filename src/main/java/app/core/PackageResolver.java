/*
 * Resolves a class name to its Package using the package name that ClassNames derives from it.
 */
package app.core;

public class PackageResolver implements PackageProvider {

    @Override
    public Package getPackage(ClassLoader classLoader, String className) {
        //noinspection deprecation
        return Package.getPackage(ClassNames.toPackageName(className));
    }
}
