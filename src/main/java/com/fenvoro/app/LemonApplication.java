/*
 * Sets up the application process: before the base context is attached it can force a screen
 * density read from the manifest meta-data, and in onCreate it initializes application status, the
 * shared utilities context, Chromium's context and the clipboard image provider. It also keeps the
 * app's version code in a private file, version/version.txt, so each launch can tell whether the
 * version changed since the last run; the stored value is left in LemonUtilities.savedVersion. The
 * density override has to happen in attachBaseContext because resources resolved from the context
 * later depend on it.
 */
package com.fenvoro.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;

import org.chromium.base.ApplicationStatus;
import org.chromium.base.ContextUtils;
import org.chromium.ui.base.Clipboard;

import unnamed.ClipboardImageProvider;

public class LemonApplication extends MultiDexApplication {
    // Applies the density from the "force_density_dpi" meta-data, if set.
    @Override
    public final void attachBaseContext(Context context) {
        try {
            // Without GET_META_DATA metaData is not filled. A missing
            // key reads as 0, which leaves the density unchanged.
            int densityDpi = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("force_density_dpi");
            if (densityDpi != 0) {
                Context configuredContext;
                // From API 24 (N) a new configuration context carries the density; on older
                // releases the shared Resources object is updated in place and the same context is
                // kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Configuration configuration = context.getResources().getConfiguration();
                    configuration.densityDpi = densityDpi;
                    configuredContext = context.createConfigurationContext(configuration);
                } else {
                    Resources resources = context.getResources();
                    Configuration configuration = resources.getConfiguration();
                    configuration.densityDpi = densityDpi;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    configuredContext = context;
                }
                // Either way the result is wrapped, so the base context passed up is a
                // ContextWrapper around the adjusted context.
                context = new ContextWrapper(configuredContext);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Reached with the unchanged context when no density is set or the package lookup fails.
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationStatus.initialize(this);
        Objects.toString(this);
        // The application is put into LemonUtilities' static context before that class is used
        // below.
        LemonUtilities.context = this;

        // Compare the stored version with the current one.
        File versionFile = new File(getDir("version", 0), "version.txt");
        int currentVersion = LemonUtilities.getVersionCode();
        boolean versionChanged;
        // A missing file counts as a version change, so the first launch, or a launch after the
        // app's data is cleared, always writes it.
        if (versionFile.exists()) {
            String content = "";
            FileInputStream fileStream = null;
            InputStreamReader streamReader = null;
            BufferedReader reader = null;
            try {
                fileStream = new FileInputStream(versionFile);
                streamReader = new InputStreamReader(fileStream);
                reader = new BufferedReader(streamReader);
                // Lines are joined without separators, so a file holding "1234" reads back as
                // 1234.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    content = content + line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                LemonUtilities.closeQuietly(streamReader);
                LemonUtilities.closeQuietly(fileStream);
                LemonUtilities.closeQuietly(reader);
            }
            // If the content does not parse, savedVersion keeps whatever value it held before, and
            // the comparison below uses that value.
            try {
                LemonUtilities.savedVersion = Integer.parseInt(content);
            } catch (NumberFormatException e) {
            }
            versionChanged = LemonUtilities.savedVersion != currentVersion;
        } else {
            versionChanged = true;
        }

        // The current version code is written as decimal text, replacing the old file, so the next
        // launch compares against it.
        if (versionChanged) {
            File outFile = new File(getDir("version", 0), "version.txt");
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(outFile);
                outStream.write(String.valueOf(LemonUtilities.getVersionCode()).getBytes());
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                LemonUtilities.closeQuietly(outStream);
            }
        }

        ContextUtils.initApplicationContext(this);
        // The clipboard gets an image file provider built on this application.
        Clipboard.getInstance().setImageFileProvider(new ClipboardImageProvider(this));
    }
}
