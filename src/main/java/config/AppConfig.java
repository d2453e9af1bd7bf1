/*
 * Fixed build facts for the app: build type, debug switch, package name and version, plus a second
 * package name derived from the first.
 */
package config;

public final class AppConfig {

    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.quanevik.hidemaster";
    public static final String VERSION_NAME = "1.2.0";
    public static final int VERSION_CODE = 120;

    /**
     * Derived from the package name, giving "com.quanevik.hidemaster.extends64".
     */
    public static final String EXTENDS_PACKAGE_NAME = PACKAGE_NAME + ".extends64";
}
