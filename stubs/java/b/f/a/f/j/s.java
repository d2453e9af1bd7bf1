// Stand-in for a switch of the virtual app engine that HmApp turns on before the engine starts (VirtualCore.startup).
package b.f.a.f.j;

public class s {

    public static boolean a;
}
