// Stand-in for a sliding-menu library's view: LeftMarginAnimation slides it by its left margin.
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingView extends FrameLayout {
    public SlidingView(Context context) {
        super(context);
    }
}
