// Stand-in for the virtual app engine's InstallOptions: how VirtualCore.installPackage imports an app.
package com.lody.virtual.remote;

public class InstallOptions {

    /** What an import does when the app is already imported. */
    public enum UpdateStrategy {
        /** Refuse the import. */
        TERMINATE_IF_EXIST
    }

    public final boolean notify;
    public final boolean useSourceLocationApk;
    public final UpdateStrategy updateStrategy;

    private InstallOptions(boolean notify, boolean useSourceLocationApk, UpdateStrategy updateStrategy) {
        this.notify = notify;
        this.useSourceLocationApk = useSourceLocationApk;
        this.updateStrategy = updateStrategy;
    }

    public static InstallOptions makeOptions(boolean notify, boolean useSourceLocationApk, UpdateStrategy updateStrategy) {
        return new InstallOptions(notify, useSourceLocationApk, updateStrategy);
    }
}
