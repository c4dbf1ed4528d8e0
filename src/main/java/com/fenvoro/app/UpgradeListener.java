/*
 * Receives the outcome of the UpgradeCheck started by PuffinActivity.showUpgradeDialog: a required
 * upgrade shows a dialog whose body embeds message, and closing clears the activity's
 * upgradeChecker so another check can start.
 */
package com.fenvoro.app;

import com.fenvoro.puffinCloudPhone.R;

import unnamed.AlertBuilder;
import unnamed.UpgradeCheck;

public final class UpgradeListener implements UpgradeCheck.OnChangedListener {
    public final String message;
    public final PuffinActivity activity;

    public UpgradeListener(PuffinActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onUpgradeRequired() {
        AlertBuilder builder = new AlertBuilder(this.activity);
        // setCancelable(false) leaves OK as the only way out, and OK finishes the activity.
        builder.setTitle(R.string.requireUpgrade_dialog_title).setMessage(String.format(this.activity.getString(R.string.requireUpgrade_dialog_body), this.message)).setCancelable(false).setPositiveButton(R.string.alert_dialog_ok, new UpgradeDialogOkListener(this)).show();
    }

    @Override
    public final void onClosed() {
        this.activity.upgradeChecker = null;
    }
}
