// Stand-in for Chromium's AutofillPopup: the dropdown that shows the autofill suggestions at an anchor view.
package org.chromium.components.autofill;

import android.content.Context;
import android.util.ArraySet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.chromium.ui.DropdownAdapter;
import org.chromium.ui.DropdownPopupWindow;

public class AutofillPopup extends DropdownPopupWindow {
    private final Context mContext;
    private final AutofillDelegate mAutofillDelegate;

    public AutofillPopup(Context context, View anchorView, AutofillDelegate autofillDelegate) {
        super(context, anchorView);
        mContext = context;
        mAutofillDelegate = autofillDelegate;
        // A picked row goes to the delegate, then the popup closes; any closing tells the delegate.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAutofillDelegate.suggestionSelected(position);
                dismiss();
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAutofillDelegate.dismissed();
            }
        });
    }

    public void filterAndShow(AutofillSuggestion[] suggestions, boolean isRtl) {
        // Every suggestion becomes a row and no divider is shown, unlike Chromium, which drops
        // separator entries and draws dividers where they stood.
        setAdapter(new DropdownAdapter(mContext, Arrays.asList(suggestions), new ArraySet<Integer>()));
        setRtl(isRtl);
        show();
    }
}
