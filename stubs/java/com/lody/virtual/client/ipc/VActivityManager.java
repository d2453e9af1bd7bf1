// Stand-in for the virtual app engine's activity manager: launches an imported app (see VirtualCore.launchApp).
package com.lody.virtual.client.ipc;

import com.lody.virtual.client.core.VirtualCore;

public class VActivityManager {

    private static final VActivityManager INSTANCE = new VActivityManager();

    private VActivityManager() {
    }

    public static VActivityManager get() {
        return INSTANCE;
    }

    /**
     * Starts the imported app for the user; throws when it is not imported or has no launch intent.
     */
    public void launchApp(int userId, String packageName) {
        VirtualCore.get().launchApp(packageName, userId);
    }
}
