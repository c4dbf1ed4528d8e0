// Stand-in for a reactive library's plugin hooks: the assembly hook, null unless one is set.
package unnamed;

public final class AssemblyHooks {
    public static volatile AssemblyHook assemblyHook;

    private AssemblyHooks() {
    }
}
