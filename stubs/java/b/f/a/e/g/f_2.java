// Stand-in for the virtual app engine's startup settings (the host's package names), which HmApp subclasses
// and hands to VirtualCore.G0.
package b.f.a.e.g;

public abstract class f_2 {

    /** The 64-bit companion (engine extension) package. */
    public abstract String a();

    /** The host package. */
    public abstract String f();
}
