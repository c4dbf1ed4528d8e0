// Stand-in for a reactive library's assembly hook function: may wrap a source as it is assembled.
package unnamed;

public interface AssemblyHook {
    Object apply(Observable2.Source source);
}
