// Stand-in for a reactive library's plugin hooks: the assembly hook, null unless one is set.
package unnamed;

public final class ScreenshotHooks {
    public static volatile ScreenshotTransformer assemblyHook;

    private ScreenshotHooks() {
    }
}
