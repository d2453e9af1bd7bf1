// Stand-in for the virtual app engine's InstallResult: the outcome of VirtualCore.installPackage (an import).
package com.lody.virtual.remote;

public class InstallResult {

    public boolean isSuccess;
    public String packageName;
    /** why the import failed */
    public String error;

    public static InstallResult success(String packageName) {
        InstallResult result = new InstallResult();
        result.isSuccess = true;
        result.packageName = packageName;
        return result;
    }

    public static InstallResult failure(String packageName, String error) {
        InstallResult result = new InstallResult();
        result.packageName = packageName;
        result.error = error;
        return result;
    }
}
