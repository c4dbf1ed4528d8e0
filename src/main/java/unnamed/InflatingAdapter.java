/*
 * Abstract ContextAdapter that keeps the construction flags in both flags and mode and fetches a
 * LayoutInflater from the given context for subclasses.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

public abstract class InflatingAdapter extends ContextAdapter {
    public final int flags;
    public final int mode;
    public final LayoutInflater inflater;
    @Deprecated
    public InflatingAdapter(Context context, int flags) {
        super(context);
        this.mode = flags;
        this.flags = flags;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
