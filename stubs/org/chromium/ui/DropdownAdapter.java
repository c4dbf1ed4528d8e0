// Stand-in for Chromium's DropdownAdapter: shows DropdownItems as rows with a label (id
// dropdown_label) and a divider above the positions given as separators.
package org.chromium.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

import java.util.List;
import java.util.Set;

public class DropdownAdapter extends ArrayAdapter<DropdownItem> {
    private final Set<Integer> mSeparators;

    public DropdownAdapter(Context context, List<? extends DropdownItem> items, Set<Integer> separators) {
        super(context, 0, (List<DropdownItem>) items);
        mSeparators = separators;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built in code with only a label and a divider above it; Chromium inflates a
        // layout that also shows sublabels and icons.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            Context context = getContext();
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            View divider = new View(context);
            divider.setBackgroundColor(Color.LTGRAY);
            row.addView(divider, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            TextView label = new TextView(context);
            label.setId(R.id.dropdown_label);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad, pad, pad);
            row.addView(label);
        }
        DropdownItem item = getItem(position);
        TextView label = (TextView) row.findViewById(R.id.dropdown_label);
        label.setText(item.getLabel());
        label.setEnabled(item.isEnabled());
        row.getChildAt(0).setVisibility(mSeparators != null && mSeparators.contains(position)
                ? View.VISIBLE : View.GONE);
        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false here; Chromium works it out from the items.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position < 0 || position >= getCount()) {
            return false;
        }
        return getItem(position).isEnabled();
    }
}
