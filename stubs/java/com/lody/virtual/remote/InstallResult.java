// Stand-in for the virtual app engine's InstallResult: the outcome of VirtualCore.O (an import).
package com.lody.virtual.remote;

public class InstallResult {

    /** isSuccess */
    public boolean a;
    /** packageName */
    public String c;
    /** error: why the import failed */
    public String d;

    public static InstallResult success(String packageName) {
        InstallResult result = new InstallResult();
        result.a = true;
        result.c = packageName;
        return result;
    }

    public static InstallResult failure(String packageName, String error) {
        InstallResult result = new InstallResult();
        result.c = packageName;
        result.d = error;
        return result;
    }
}
