// Stand-in for the virtual app engine's InstallOptions: how VirtualCore.O imports an app.
package com.lody.virtual.remote;

public class InstallOptions {

    /** UpdateStrategy: what an import does when the app is already imported. */
    public enum b_2 {
        /** Refuse the import. */
        TERMINATE_IF_EXIST
    }

    public final boolean notify;
    public final boolean useSourceLocationApk;
    public final b_2 updateStrategy;

    private InstallOptions(boolean notify, boolean useSourceLocationApk, b_2 updateStrategy) {
        this.notify = notify;
        this.useSourceLocationApk = useSourceLocationApk;
        this.updateStrategy = updateStrategy;
    }

    /** makeOptions */
    public static InstallOptions c(boolean notify, boolean useSourceLocationApk, b_2 updateStrategy) {
        return new InstallOptions(notify, useSourceLocationApk, updateStrategy);
    }
}
