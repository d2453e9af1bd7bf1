// Stand-in for the virtual app engine's activity manager: launches an imported app (see VirtualCore.n0).
package b.f.a.e.l;

import com.lody.virtual.client.core.VirtualCore;

public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    private e_2() {
    }

    public static e_2 m() {
        return INSTANCE;
    }

    /**
     * launchApp: starts the imported app for the user; throws when it is not imported or has no
     * launch intent.
     */
    public void O(int userId, String packageName) {
        VirtualCore.get().n0(packageName, userId);
    }
}
