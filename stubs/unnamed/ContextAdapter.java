// Stand-in for androidx.cursoradapter's CursorAdapter as its subclass uses it: an adapter bound to a context.
package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class ContextAdapter extends BaseAdapter {
    public final Context context;

    public ContextAdapter(Context context) {
        this.context = context;
    }
}
