// Stand-in for butterknife's Unbinder: the type of a generated <Class>_ViewBinding.
package butterknife;

/**
 * Declares no unbind() method, unlike butterknife's Unbinder.
 */
public interface Unbinder {
}
