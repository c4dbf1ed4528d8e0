/*
 * Static helpers that turn a missing or mistyped view into an IllegalStateException naming the
 * resource entry, the numeric id and the who description.
 */
package unnamed;

import android.view.View;

/**
 * Looks up the views a generated view binding needs, failing with the field's description when
 * one is missing or of another class.
 */
public final class ViewBindingUtils {
    public static View findView(View source, int id, String who) {
        View view = source.findViewById(id);
        if (view != null) {
            return view;
        }
        // getResourceEntryName throws its own exception if the id has no resource, and that
        // exception then replaces this message.
        String name = source.getResources().getResourceEntryName(id);
        throw new IllegalStateException("Required view '" + name + "' with ID " + id + " for "
                + who + " was not found.");
    }

    public static <T> T castView(View view, int id, String who, Class<T> cls) {
        try {
            // Class.cast lets null through, so a null view comes back as null rather than failing
            // here.
            return cls.cast(view);
        } catch (ClassCastException e) {
            String name = view.getResources().getResourceEntryName(id);
            throw new IllegalStateException("View '" + name + "' with ID " + id + " for " + who
                    + " was of the wrong type.", e);
        }
    }
}
