/*
 * A Chromium DropdownAdapter for page menus that recolors each row label and can expose an
 * optional placeholder item at position -1. Its nested builder turns string resource ids into
 * DropdownMenuItem entries.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.ui.DropdownAdapter;
import org.chromium.ui.DropdownItem;

import unnamed.DropdownMenuItem;

public final class PageDropdownAdapter extends DropdownAdapter {
    /**
     * The same list handed to the superclass, kept so that getItemId returns each item's own id
     * rather than its position.
     */
    public final List<DropdownMenuItem> items;
    public DropdownMenuItem placeholderItem;
    
    
    /**
     * When placeholder is non-null, a placeholder item is built from it. Without it, getItem(-1) returns
     * null.
     */
    public PageDropdownAdapter(Context context, List list, ArraySet arraySet, String placeholder) {
        super(context, list, arraySet);
        items = list;
        if (placeholder != null) {
            // The placeholder gets id 0 and is enabled; only the isPlaceholder flag sets it apart
            // from regular items.
            DropdownMenuItem menuItem = new DropdownMenuItem(placeholder, 0, true);
            placeholderItem = menuItem;
            menuItem.isPlaceholder = true;
        }
    }
    
    public static final class DropdownItemBuilder {
        public Resources resources;
        public ArrayList items;
        
        
        /**
         * The label is resolved from labelId when the item is added; the DropdownMenuItem
         * constructor takes label, id and enabled in that order.
         */
        public final void addItem(boolean enabled, int id, int labelId) {
            items.add(new DropdownMenuItem(resources.getString(labelId), id, enabled));
        }

        public DropdownItemBuilder(Activity activity) {
            resources = activity.getResources();
            items = new ArrayList();
        }
        
    }

    @Override
    public final long getItemId(int i) {
        return items.get(i).id;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The superclass builds or reuses the row; only the label's text color is replaced, with
        // the menu's color state list.
        View view2 = super.getView(i, view, viewGroup);
        ((TextView) view2.findViewById(R.id.dropdown_label)).setTextColor(view2.getContext().getResources().getColorStateList(R.color.menu_text_color_list));
        return view2;
    }

    @Override
    public final DropdownItem getItem(int i) {
        // Position -1 stands for the placeholder item
        return i == -1 ? placeholderItem : (DropdownItem) super.getItem(i);
    }
}
