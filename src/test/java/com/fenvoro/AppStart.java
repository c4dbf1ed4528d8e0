/*
 * Launches the app's manifest launcher activity under Robolectric with string extras, and renders
 * a view tree as indented text for assertions. launch marks the download service unbindable,
 * builds the launch intent and resolves the activity class from it. It then runs that class
 * through the full setup lifecycle and drains the main looper, so startup work posted by the
 * activity has finished before the caller looks at it. describe walks the visible views depth
 * first and leaves out every hidden subtree.
 */
package com.fenvoro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does: the launcher activity of the manifest, from its MAIN intent. */
public final class AppStart {
    /**
     * Only static helpers; no instances.
     */
    private AppStart() {}

    /** extras: "key=value" pairs; "true"/"false" become booleans. */
    public static ActivityController<? extends Activity> launch(String... extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As on a device at start, the download service is not running, so binding it with flags 0
        // connects nothing (Robolectric would otherwise connect it with no component name).
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(context, PuffinDownloadService.class));
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so tests start
        // whatever activity the manifest names.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (String extra : extras) {
            // Each extra must contain '='. Without one, eq is -1 and substring throws. Only the
            // first '=' splits, so "a=b=c" gives key "a" and value "b=c".
            int eq = extra.indexOf('=');
            String key = extra.substring(0, eq), value = extra.substring(eq + 1);
            // Example: "web-ui-host=webui.test" stays a String extra, while "flag=true" becomes
            // the boolean true.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in order.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Drains work posted during startup so the caller sees the settled screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** One line per visible view: depth, id name, class and text. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // Skips a view that is not VISIBLE and never descends into its children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // Falls back to the numeric id when the resources have no entry name for it.
                id = String.valueOf(view.getId());
            }
        }
        // Indents two spaces per level of depth below the view passed to the public describe.
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (!id.isEmpty()) out.append(" #").append(id);
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(" \"").append(((TextView) view).getText()).append('"');
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, out);
        }
    }
}
