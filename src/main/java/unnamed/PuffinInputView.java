/*
 * A focusable FrameLayout that hosts a PuffinContentView with an overlay toggle ImageView, and
 * routes keyboard and input-method traffic to the page the content view reports as active. Key
 * presses first close that page's context menu, then Escape may close its autofill popup; after
 * that they go to the page ImeAdapter's stored input connection, or to the adapter itself while
 * none exists, and only then to the framework. onCreateInputConnection builds EditorInfo from the
 * adapter's text input type and stores the new connection on the adapter, which is what later lets
 * dispatchKeyEvent hand keys to it. A Back release clears the activity's KeyboardDetector flag and
 * posts a ToggleEvent.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.citrus.ImeAdapter;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinContentView;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabController;

import org.chromium.ui.DropdownPopupWindow;

public final class PuffinInputView extends FrameLayout {
    public static final int defaultFlag;

    public final PuffinContentView contentView;
    /**
     * Starts hidden. A click reads the button's tag as a Boolean and passes it to the active
     * page's stt, so the tag must hold a Boolean first, or the cast or unboxing throws.
     */
    public final ImageView toggleButton;

    static {
        defaultFlag = 0;
    }

    public PuffinInputView(Context context) {
        super(context);

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                PuffinInputView.this.toggleButton.setVisibility(View.GONE);
            }
        };

        Runnable runnable2 = new Runnable() {
            @Override
            public final void run() {
                int flag = defaultFlag;
                View view = PuffinInputView.this;
                view.getWidth();
                view.getHeight();
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            }
        };
        // Focus is required for this view to receive key events and open an input connection.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.setFocusedByDefault(true);
            this.setDefaultFocusHighlightEnabled(false);
        }
        // With splitting off, every pointer of a multi-touch gesture goes to the same child.
        this.setMotionEventSplittingEnabled(false);
        this.toggleButton = new ImageView(this.getContext());
        this.toggleButton.setBackgroundColor(Color.TRANSPARENT);
        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PuffinInputView.activePageOf(PuffinInputView.this).stt(((Boolean) view.getTag()).booleanValue());
            }
        });
        // The content view is added before the toggle button, so the button draws above it.
        PuffinContentView puffinContentView = new PuffinContentView(context);
        this.contentView = puffinContentView;
        this.addView(puffinContentView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = 21;
        params.rightMargin = (int)this.getContext().getResources().getDimension(R.dimen.size_8_dp);
        this.addView(this.toggleButton, params);
        // The button stays hidden until other code makes it visible.
        this.toggleButton.setVisibility(View.GONE);
    }

    @Override
    public boolean checkInputConnectionProxy(View view) {
        PuffinPage activePage = this.getActivePage();
        // True only when there is an active page whose ImeAdapter exists and has a text input type
        // other than 0; with no active page the answer is false.
        return activePage == null || activePage.getImeAdapter() == null ? false : activePage.getImeAdapter().textInputType != 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // System keys skip every page-specific step and go straight to the framework.
        if(!keyEvent.isSystem()) {
            PuffinPage activePage = this.getActivePage();
            if(activePage != null) {
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Any key press closes the page's context menu before the key is handled
                    // further.
                    activePage.dismissContextMenu();
                }

                boolean dismissAutofill = (activePage.autofillController == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getKeyCode() != KeyEvent.KEYCODE_ESCAPE) ? false : true;
                if(dismissAutofill) {
                    // Escape closes the autofill dropdown instead of reaching the page.
                    DropdownPopupWindow popup = activePage.autofillController.popup;
                    if(popup != null) {
                        popup.dismiss();
                    }
                    // Clearing the controller means the next Escape takes the normal input path.
                    activePage.autofillController = null;
                    return true;
                }

                // The adapter must be non-null here, since its fields are read without a check.
                ImeAdapter imeAdapter = activePage.getImeAdapter();
                PuffinInputConnection inputConnection = imeAdapter.inputConnection;
                boolean handled;
                // Once onCreateInputConnection has stored a connection, every non-system key is
                // sent to it and reported as handled. handleKeyEvent decides only while no
                // connection exists.
                if(inputConnection != null) {
                    inputConnection.sendKeyEvent(keyEvent);
                    handled = true;
                } else {
                    handled = imeAdapter.handleKeyEvent(keyEvent);
                }
                if(handled) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Only the release of Back is inspected, and the event is still passed on to the framework
        // afterwards.
        if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            PuffinPage activePage = this.getActivePage();
            if(activePage != null) {
                // The page's delegate must be a SingleTabController, else this cast throws.
                KeyboardDetector imeState = ((SingleTabController) activePage.browserDelegate).activity.keyboardDetector;
                if(imeState.keyboardShown) {
                    // The flag is cleared before the event is posted, so subscribers see the
                    // keyboard as hidden.
                    imeState.keyboardShown = false;
                    ToggleEvent event = new ToggleEvent(false);
                    imeState.eventBus.post(event);
                }
            }
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        PuffinPage activePage = this.getActivePage();
        if(activePage == null) {
            // No connection means the input method cannot attach to this view.
            return null;
        }
        // This flag is added to the incoming options; the assignment after the switch keeps it and
        // drops the other incoming bits.
        if(activePage.isPrivate && LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.O)) {
            editorInfo.imeOptions |= EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
        }
        ImeAdapter imeAdapter = activePage.getImeAdapter();
        int textInputType = imeAdapter.textInputType;
        // Starting options, kept for type 0 and for types 14 and 15. Every other case replaces
        // them, and the default case covers each type above 7 except 14 and 15.
        int imeOptions = 0x12000001;
        int inputType;
        if(textInputType != 14 && textInputType != 15) {
            switch(textInputType) {
                case 0: {
                    // Type 0 ignores the adapter's textInputFlags and always passes 0.
                    inputType = ImeAdapter.inputTypeFlagsFor(0) | 0xA1;
                    break;
                }
                case 1: {
                    inputType = ImeAdapter.inputTypeFlagsFor(imeAdapter.textInputFlags) | 0xA1;
                    imeOptions = 0x12000002;
                    break;
                }
                case 2: {
                    inputType = 0xE1;
                    imeOptions = 0x12000002;
                    break;
                }
                case 3: {
                    inputType = ImeAdapter.inputTypeFlagsFor(imeAdapter.textInputFlags) | 0xA1;
                    imeOptions = 0x12000003;
                    break;
                }
                case 4: {
                    inputType = 0xD1;
                    imeOptions = 0x12000002;
                    break;
                }
                case 5: {
                    inputType = 2;
                    imeOptions = 0x12000005;
                    break;
                }
                case 6: {
                    inputType = 3;
                    imeOptions = 0x12000005;
                    break;
                }
                case 7: {
                    inputType = 0x11;
                    imeOptions = 0x12000002;
                    break;
                }
                default: {
                    inputType = ImeAdapter.inputTypeFlagsFor(imeAdapter.textInputFlags) | 0xA1;
                    imeOptions = 0x12000002;
                    break;
                }
            }
        } else {
            // Types 14 and 15 use the default-case base with one extra input-type bit and keep the
            // starting options.
            inputType = ImeAdapter.inputTypeFlagsFor(imeAdapter.textInputFlags) | 0x200A1;
        }
        editorInfo.inputType = inputType;
        // Keep the no-personalized-learning flag set above for private pages.
        editorInfo.imeOptions = imeOptions | (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
        // Each call replaces the adapter's previous connection, so keys always go to the most
        // recently created one.
        imeAdapter.inputConnection = new PuffinInputConnection(this, imeAdapter, imeAdapter.inputState);
        return imeAdapter.inputConnection;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Every layout request is also reported to the shared delegate after the framework handles
        // it.
        LemonUtilities.getDelegate().onLayoutRequested();
    }

    public PuffinContentView getContentView() {
        return this.contentView;
    }

    public PuffinContentView getContentViewBack() {
        return null;
    }

    private PuffinPage getActivePage() {
        return this.contentView.getActivePage();
    }

    /**
     * Static access to the private lookup, used by the toggle button's click listener.
     */
    public static PuffinPage activePageOf(PuffinInputView inputView) {
        return inputView.getActivePage();
    }
}
