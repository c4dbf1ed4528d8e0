/*
 * Subclasses supply getObjectId. The constructor only passes the context to FrameLayout, so the
 * view starts with no children.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that the engine backs with a plugin object (PepperObjectView): a FrameLayout, so that it
 * can hold the plugin's text control, and identified to the engine by its object id.
 */
public abstract class PluginView extends FrameLayout {
    public PluginView(Context context) {
        super(context);
    }

    /** The engine's id of the plugin object behind this view. */
    public abstract long getObjectId();
}
