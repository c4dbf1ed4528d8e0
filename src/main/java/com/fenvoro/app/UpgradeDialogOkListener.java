/*
 * Handles OK on the required-upgrade dialog by opening the app's market page from the listener's
 * activity and then finishing that activity.
 */
package com.fenvoro.app;

import android.content.DialogInterface;

import com.fenvoro.lemonade.LemonUtilities;

public final class UpgradeDialogOkListener implements DialogInterface.OnClickListener {
    public final UpgradeListener upgradeListener;

    public UpgradeDialogOkListener(UpgradeListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LemonUtilities.openMarketPage(upgradeListener.activity);
        upgradeListener.activity.finish();
    }
}
