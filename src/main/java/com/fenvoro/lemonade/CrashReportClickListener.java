/*
 * Saves the crash page checkbox each time it is clicked. The click reads the holder's checkbox and
 * stores its checked state under PAGE_CRASH_REPORT_ISSUE in the default shared preferences of the
 * holder's context.
 */
package com.fenvoro.lemonade;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Stores the page crash report checkbox state when clicked.
 */

    public final class CrashReportClickListener implements View.OnClickListener {
        public final CrashPageView holder;

        @Override
        public final void onClick(View view) {
            CrashPageView crashPageView = this.holder;

            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(
                    crashPageView.context).edit();

            prefEditor.putBoolean("PAGE_CRASH_REPORT_ISSUE", crashPageView.reportCheckBox.isChecked());
            // apply writes to disk in the background, so onClick returns without waiting for the
            // write.
            prefEditor.apply();
        }

        public CrashReportClickListener(CrashPageView crashPageView) {
            this.holder = crashPageView;
        }
    }
