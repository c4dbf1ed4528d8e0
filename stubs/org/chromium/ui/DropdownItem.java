// Stand-in for Chromium's DropdownItem: one row of a dropdown list.
package org.chromium.ui;

public interface DropdownItem {
    String getLabel();

    boolean isEnabled();
}
