/*
 * Builds the crash page from a layout resource inside a FrameLayout. The message text comes from
 * CrashMessages for the given crash code, and the report checkbox starts from a stored preference
 * that defaults to true. Each of the three click listeners receives this view and reaches its
 * context, checkbox and listener fields through it.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

import unnamed.CrashMessages;

/**
 * Crash page for a crash code: shows its message, a continue button, a close button and a
 * report-issue checkbox.
 */
public final class CrashPageView extends FrameLayout {
    public final Context context;
    public final CheckBox reportCheckBox;
    public final CrashPageListener listener;
    
    
    public CrashPageView(Activity activity, int crashCode, CrashPageListener crashPageListener) {
        super(activity);
        context = activity;
        listener = crashPageListener;
        LayoutInflater.from(activity).inflate(R.layout.page_crash, this);
        TextView textView = (TextView) findViewById(R.id.msg);
        reportCheckBox = (CheckBox) findViewById(R.id.checkbox_report_issue);
        Button continueButton = (Button) findViewById(R.id.btn_continue);
        Button closeButton = (Button) findViewById(R.id.btn_close);
        textView.setText(CrashMessages.get(crashCode));
        // The stored PAGE_CRASH_REPORT_ISSUE value only sets the starting state; this constructor
        // never writes it back.
        reportCheckBox.setChecked(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PAGE_CRASH_REPORT_ISSUE", true));
        continueButton.setOnClickListener(new CrashContinueClickListener(this));
        closeButton.setOnClickListener(new CrashCloseClickListener(this));
        reportCheckBox.setOnClickListener(new CrashReportClickListener(this));
    }

    public interface CrashPageListener {
        
    }
}
