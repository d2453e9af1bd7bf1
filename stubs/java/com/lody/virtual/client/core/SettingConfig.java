// Stand-in for the virtual app engine's startup settings (the host's package names), which HmApp subclasses
// and hands to VirtualCore.startup.
package com.lody.virtual.client.core;

public abstract class SettingConfig {

    /** The 64-bit companion (engine extension) package. */
    public abstract String get64bitEnginePackageName();

    /** The host package. */
    public abstract String getHostPackageName();
}
