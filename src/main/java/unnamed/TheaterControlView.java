/*
 * A horizontal LinearLayout holding one image button. Outside code shows or hides the button and
 * enables or disables it through the two setters. A tap goes to ntpsfmpsfiv on the current page of
 * the activity's tab controller.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.singletab.SingleTabInputMainView;

import java.lang.ref.WeakReference;

/**
 * The theater button over the page: enabled while the page holds a Flash object in view, a tap
 * asks the page to play it in theater mode.
 */
public final class TheaterControlView extends LinearLayout implements View.OnClickListener {
    public final SingleTabActivity activity;
    public final EventDispatcher dispatcher;
    public final WeakReference<SingleTabInputMainView> mainView;
    public final ImageView flashTheaterButton;

    public TheaterControlView(SingleTabActivity activity, EventDispatcher dispatcher,
            WeakReference<SingleTabInputMainView> mainView) {
        super(activity);
        this.activity = activity;
        this.dispatcher = dispatcher;
        this.mainView = mainView;
        flashTheaterButton = new ImageView(activity);
        flashTheaterButton.setImageResource(R.drawable.flashplayer);
        // The layout itself is the click listener, so onClick only ever sees this button.
        flashTheaterButton.setOnClickListener(this);
        addView(flashTheaterButton);
    }

    public final void setFlashTheaterBtnVisibility(boolean visible) {
        flashTheaterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setFlashTheaterBtnEnabled(boolean enabled) {
        flashTheaterButton.setEnabled(enabled);
        // The alpha is set by hand so a disabled button looks dimmed, at 0.4, while an enabled one
        // is fully opaque.
        flashTheaterButton.setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public final void onClick(View v) {
        PuffinPage page = activity.tabController.getCurrentPage();
        // With no current page, the tap does nothing.
        if (page != null) {
            page.ntpsfmpsfiv();
        }
    }
}
