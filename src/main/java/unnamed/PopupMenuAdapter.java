/*
 * Picks the framework's single- or multiple-choice row layout from allowMultiple and wraps the
 * item strings. isEnabled combines the separator positions with the enabled flags, and getView
 * applies that answer to each row and blanks a separator's text.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Rows of a {@code <select>} popup: checkable rows, single or multiple choice. A row whose index
 * is in separators is drawn as a divider and, like a row that is not enabled, cannot be picked.
 */
public final class PopupMenuAdapter extends ArrayAdapter<String> {
    public final boolean[] enabled;
    public final int[] separators;
    public final boolean allowMultiple;

    public PopupMenuAdapter(Activity activity, String[] items, boolean[] enabled, int[] separators,
            boolean allowMultiple) {
        super(activity, allowMultiple
                ? android.R.layout.select_dialog_multichoice
                : android.R.layout.select_dialog_singlechoice, items);
        this.enabled = enabled;
        this.separators = separators;
        this.allowMultiple = allowMultiple;
    }

    /**
     * A linear scan of the separator positions, where a null array means no separators. For
     * example, separators {2, 5} marks positions 2 and 5.
     */
    public boolean isSeparator(int position) {
        if (separators != null) {
            for (int separator : separators) {
                if (separator == position) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (isSeparator(position)) {
            return false;
        }
        // Missing flags count as enabled. With a null array, or with an array of length 3 and
        // position 4, the row is enabled.
        return enabled == null || position >= enabled.length || enabled[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so the enabled state is set on every call rather than only on
        // disabled rows.
        View view = super.getView(position, convertView, parent);
        boolean rowEnabled = isEnabled(position);
        view.setEnabled(rowEnabled);
        if (view instanceof CheckedTextView) {
            if (isSeparator(position)) {
                ((CheckedTextView) view).setText("");
            }
        }
        return view;
    }
}
