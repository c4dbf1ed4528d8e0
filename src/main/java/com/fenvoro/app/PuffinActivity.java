/*
 * Base activity for browser screens: onCreate binds it to the shared BrowserClient and creates an
 * UploadChooser, and platform callbacks are relayed to those two objects. Permission results are
 * recorded in default shared preferences and then handed to the matching pending request in
 * PermissionHelper; results of upload pickers go to the UploadChooser. At most one
 * proxy-authentication dialog, one not-responding dialog and one upgrade check exist at a time,
 * each tracked by a field that is cleared when it ends. Subclasses supply the single-tab
 * controller and the pages.
 */
package com.fenvoro.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PermissionHelper;
import com.fenvoro.lemonade.PermissionRequest;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabController;

import java.io.File;

import unnamed.AlertBuilder;
import unnamed.EventDispatcher;
import unnamed.UploadRequest;
import unnamed.UpgradeCheck;
import unnamed.UploadChooser;

public abstract class PuffinActivity extends FragmentActivity implements AudioFocusListener.AudioFocusOwner {

    /**
     * Taken from BrowserClient.instance in onCreate; the callbacks below dereference it, so they
     * rely on onCreate having run.
     */
    public BrowserClient browserClient;

    /**
     * Non-null while an upgrade check runs; UpgradeListener.onClosed clears it, and
     * showUpgradeDialog does nothing while it is set.
     */
    public UpgradeCheck upgradeChecker;
    public UploadChooser uploadHandler;
    /**
     * True between onStart and onStop.
     */
    public boolean started = false;

    /**
     * Blocks a second authentication prompt; OK, Cancel and cancel each set it back to null.
     */
    public AlertDialog authDialog;

    /**
     * Created on first use by getWindowHelper.
     */
    public AudioFocusListener windowHelper;

    /**
     * Convert the intent to be browser type to allow all apps that can handle URL http request
     * appear a selectable app.
     * @param intent original intent that with package setting
     */
    public static void makeBrowsable(Intent intent) {
        // Clearing the component drops any explicit target, so the system resolves the intent by
        // action, data and categories; a selector intent gets the same treatment recursively.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        if(selector != null) {
            makeBrowsable(selector);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each permission that came back is marked in preferences as having been requested,
        // whatever the grant result.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor edit = pref.edit();

        for(String permission : permissions) {
            String permissionGroup = permission;

            // Below API 26 (O) the key uses the permission's declared group; if the lookup fails
            // or the group is empty, the permission name itself is the key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    PermissionInfo permInfo = this.getPackageManager().getPermissionInfo(permissionGroup, PackageManager.GET_META_DATA);

                    if (!TextUtils.isEmpty(permInfo.group)) {
                        permissionGroup = permInfo.group;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            edit.putBoolean("HasRequestedAndroidPermission::" + permissionGroup, true);
        }

        // apply writes in the background; the callback below does not wait for it.
        edit.apply();

        // The request code is the entry's index in pendingRequests. The entry is cleared, not
        // removed, before the callback runs, so each request code is answered only once and the
        // later entries keep their index (their codes) for their own answers. A code with no entry
        // (asked before the process was recreated, or answered already) has nothing to answer.
        PermissionRequest request = requestCode < PermissionHelper.pendingRequests.size()
                ? PermissionHelper.pendingRequests.get(requestCode) : null;
        PermissionHelper.PermissionResultCallback callback = request != null ? request.callback : null;
        if(request != null) {
            PermissionHelper.pendingRequests.set(requestCode, null);
        }
        if(callback != null) {
            callback.onResult(grantResults);
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The display is read again so the client gets the new rotation.
        Display display = this.getWindowManager().getDefaultDisplay();
        this.browserClient.onDisplayRotated(display);
        // Follow the system night mode.
        BrowserClient client = this.browserClient;
        // Settings are pushed only when the flag actually flips.
        boolean darkMode = (client.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        BrowserClient.BrowserSettings settings = client.settings;
        if (settings.nightMode != darkMode) {
            settings.nightMode = darkMode;
            client.c();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content is set, so it comes right
        // after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the process-wide client instance rather than creating one.
        this.browserClient = BrowserClient.instance;
        this.uploadHandler = new UploadChooser(this);
    }

    public abstract SingleTabController createSingleTab();

    public abstract PuffinPage createPage(int index);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dispatcher's instance registry is changed under the EventDispatcher class lock.
        synchronized (EventDispatcher.class) {
            EventDispatcher.instances.remove(this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.started = false;
    }

    public final AudioFocusListener getWindowHelper() {
        if (this.windowHelper == null) {
            this.windowHelper = new AudioFocusListener(this.getWindow(), this);
        }

        return this.windowHelper;
    }

    public final void openExternalIntent(PuffinPage page, String url) {
        if (!url.equals("about:blank;")) {
            if (!url.startsWith("fenvoro://")) {
                try {
                    // URI_INTENT_SCHEME turns intent: URIs and ordinary URLs into an Intent; a
                    // string that cannot be parsed throws and is swallowed by the outer catch.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    makeBrowsable(intent);

                    try {
                        // Request code -1 means no result is expected; startActivityIfNeeded
                        // returns without starting anything when this activity would itself be the
                        // handler.
                        this.startActivityIfNeeded(intent, -1);
                    } catch (Exception ex) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        boolean handled = false;
                        if (fallbackUrl != null && !fallbackUrl.equals("")) {
                            page.loadUrl(fallbackUrl);
                            handled = true;
                        }

                        if (!handled) {
                            String packageName = intent.getPackage();
                            if (packageName != null && !packageName.equals("")) {
                                openExternalIntent(page, "market://details?id=".concat(packageName));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }
    }

    /**
     * With false nothing happens; with true the chooser dialog, if shown, is dismissed and the
     * pending upload request dropped.
     */
    public void dismissUploadDialog(boolean dismiss) {
        if (dismiss) {
            Dialog chooserDialog = uploadHandler.dialog;
            if (chooserDialog != null) {
                chooserDialog.dismiss();
                uploadHandler.dialog = null;
            }
            uploadHandler.uploadRequest = null;
        }
    }

    public final void showAuthDialog(final int requestId, final String host, final int port, String realm, DialogInterface.OnDismissListener dismissListener) {
        // While a prompt is open, later requests are ignored and their dismiss listeners never
        // attached.
        if (this.authDialog != null) {
            return;
        }
        String hostAndPort = host + ":" + port;
        String message = this.getString(R.string.auth_request);
        // The auth_request format takes host:port first and then the realm, e.g.
        // "proxy.local:8080" and the realm text.
        message = String.format(message, hostAndPort, realm);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.auth_request_prompt, null);
        final TextView messageView = (TextView)view.findViewById(R.id.auth_message);
        final EditText usernameView = (EditText)view.findViewById(R.id.auth_username);
        final EditText passwordView = (EditText)view.findViewById(R.id.auth_password);
        messageView.setText(message);
        AlertBuilder builder = new AlertBuilder(this);
        builder.setView(view);
        // Every way out clears authDialog before calling the client, so a later request can open a
        // new prompt; only OK passes the typed user name and password with the request id, port
        // and host.
        builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                authDialog = null;
                browserClient.updateProxySetting(requestId, port, host,
                        usernameView.getText().toString(),
                        passwordView.getText().toString()
                );
                browserClient.orc();
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                authDialog = null;
                browserClient.orc();
            }
        });

        // Dismissing with Back counts as cancel and is handled like the Cancel button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                authDialog = null;
                browserClient.orc();
            }
        });
        AlertDialog dialog = builder.show();
        // The field is set only after show() returns, and the optional dismiss listener is
        // attached to the shown dialog.
        this.authDialog = dialog;
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * Single-instance guard like authDialog, cleared by each button and by cancel.
     */
    public AlertDialog notRespondingDialog;

    public final void showNotRespondingDialog(final boolean isFlash, DialogInterface.OnDismissListener dismissListener) {
        if (this.notRespondingDialog != null) {
            return;
        }

        AlertBuilder builder = new AlertBuilder(this);
        int titleId;
        // isFlash picks both the title and the positive label: reload the page for Flash,
        // reconnect for a web page.
        if (isFlash) {
            titleId = R.string.flash_not_responding;
        } else {
            titleId = R.string.webpage_not_responding;
        }

        builder.setTitle(titleId).setPositiveButton(isFlash?R.string.reload_the_page:R.string.reconnect, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                notRespondingDialog = null;
                // The positive button passes false as the second argument; Wait and cancel pass
                // true.
                browserClient.respondServerNotResponding(isFlash, false);
            }
        }).setNegativeButton(R.string.dialog_wait, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notRespondingDialog = null;
                browserClient.respondServerNotResponding(isFlash, true);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notRespondingDialog = null;
                browserClient.respondServerNotResponding(isFlash, true);
            }
        });
        AlertDialog dialog = builder.show();
        this.notRespondingDialog = dialog;
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public final void showUpgradeDialog(String message, String url) {
        if (this.upgradeChecker != null) {
            return;
        }
        // The given url gets clientType, puffinId and force=1 appended as query parameters,
        // encoded by Uri.Builder.
        String checkUrl = Uri.parse(url).buildUpon().appendQueryParameter("clientType",BrowserClient.gct()).appendQueryParameter("puffinId",this.browserClient.gpi()).appendQueryParameter("force", "1").toString();
        this.upgradeChecker = new UpgradeCheck(this, checkUrl, false);
        // The listener shows the required-upgrade dialog with message and clears upgradeChecker
        // when the check closes.
        this.upgradeChecker.setOnChangedListener(new UpgradeListener(this, message));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Codes 2, 6 and 8 are upload pickers; any other code goes to FragmentActivity's handling.
        if (requestCode == 2 || requestCode == 6 || requestCode == 8) {
            boolean resultOk = resultCode == RESULT_OK;
            // The client's timeout is set to 5000 ms whatever the outcome.
            BrowserClient.instance.timeoutMillis = 5000;
            UploadRequest pending = uploadHandler.uploadRequest;
            if (pending != null) {
                PuffinPage page = pending.page;
                // The result reaches the page only while its native side is alive; with no pending
                // request or a destroyed page, a successful pick only shows an upload-failed
                // toast.
                if (page != null && !page.isNativeDestroyed()) {
                    if (!resultOk) {
                        // A cancelled or failed pick clears the upload and goes no further.
                        uploadHandler.clearUpload();
                        return;
                    }
                    // Codes 2 and 6 take the picked file or the recorded video from the intent.
                    // Code 8 prefers the capture file and falls back to intent data.
                    if (requestCode == 2 || requestCode == 6) {
                        uploadHandler.handleSelectedUri(this, intent.getData());
                    } else if (requestCode == 8) {
                        File captureFile = uploadHandler.pendingFile;
                        if (captureFile != null) {
                            uploadHandler.handleSelectedUri(this, Uri.fromFile(captureFile));
                            uploadHandler.pendingFile = null;
                        } else if (intent != null && intent.getData() != null) {
                            uploadHandler.handleSelectedUri(this, intent.getData());
                        }
                    }
                    // Once a live page got this far, the request is dropped even if code 8 found
                    // neither a capture file nor intent data.
                    uploadHandler.uploadRequest = null;
                    return;
                }
            }
            if (resultOk) {
                Toast.makeText(LemonUtilities.context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }
}
