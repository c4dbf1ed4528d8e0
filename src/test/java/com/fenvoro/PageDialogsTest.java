/*
 * Drives a page through each kind of prompt the engine can request, under Robolectric, and checks
 * what the page sends back. These prompts are web dialogs, site permissions, context and selection
 * menus, select lists, colour and date choosers, autofill and stored credentials. PuffinPage's
 * engine-facing methods are replaced by DialogsEnginePage, which appends one string per answer to
 * the shared calls list. Each test shows a UI through a page callback and acts on it through
 * latest(), press() or pickRow(), which idle the main looper so posted work runs. It then compares
 * calls against the expected answers in order.
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PermissionHelper;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ColorChooserDialog;
import unnamed.WebNotification;

/** Issue 5: what the engine asks a page to show, and the answer the page sends back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageDialogsTest.DialogsEnginePage.class})
public class PageDialogsTest {
    // Static because Robolectric creates the shadow instances itself, so the recorder must be
    // reachable without a reference to them. start() clears it so entries never carry over between
    // tests.
    static final List<String> calls = new ArrayList<>();

    /** The engine side of a page: records each answer the page sends. */
    @Implements(PuffinPage.class)
    public static class DialogsEnginePage {
        @Implementation public void aa() { calls.add("aa"); }
        @Implementation public void ab() { calls.add("ab"); }
        @Implementation public void ae() { calls.add("ae"); }
        @Implementation public void ak(String v) { calls.add("ak:" + v); }
        @Implementation public void ice(boolean proceed) { calls.add("ice:" + proceed); }
        @Implementation public void sla(String url) { calls.add("sla:" + url); }
        /**
         * Arrays.toString gives entries like "w:[0, 2]", the exact form the select-list tests
         * compare against.
         */
        @Implementation public void w(int[] rows) { calls.add("w:" + Arrays.toString(rows)); }
        @Implementation public void cpm() { calls.add("cpm"); }
        /**
         * toHexString of an opaque ARGB colour always yields eight digits; for example, 0xff0000ff
         * becomes ff0000ff.
         */
        @Implementation public void scc(int color) { calls.add("scc:" + Integer.toHexString(color)); }
        @Implementation public void ccc() { calls.add("ccc"); }
        /**
         * The cast drops any fraction, so the expected date entry is a whole millisecond count.
         */
        @Implementation public void sdtc(double v) { calls.add("sdtc:" + (long) v); }
        @Implementation public void nativeAutofillPopupSelect(String v, int id) { calls.add("select:" + v + ":" + id); }
        @Implementation public void nativeAutofillPopupHide() { calls.add("hide"); }
        @Implementation public void nativeRespondAskSavePassword(long id, int r) { calls.add("pw:" + id + ":" + r); }
        @Implementation
        public void nativeRespondAuthResult(String host, String realm, boolean ok, String user, String pw) {
            calls.add("auth:" + host + ":" + realm + ":" + ok + ":" + user + ":" + pw);
        }
        @Implementation
        public void nativeRespondPermissionsRequest(int id, int[] status) {
            calls.add("perm:" + id + ":" + Arrays.toString(status));
        }
        @Implementation
        protected void nativeSendKeyboardEvent(int action, int key, int mods, String domKey, boolean suppress) {
            // Only action, key and modifiers are recorded; domKey and suppress play no part in the
            // asserts.
            calls.add("key:" + action + ":" + key + ":" + mods);
        }
    }

    CloudPhoneActivity activity;
    PuffinPage page;

    @Before
    public void start() throws Exception {
        calls.clear();
        // Each test is a fresh process: no engine client and no pending Android permission request yet.
        BrowserClient.instance = null;
        WebNotification.instance = null;
        PermissionHelper.pendingRequests.clear();
        // get() waits for the launch to finish, so the activity and its home page exist before any
        // test calls into the page.
        activity = (CloudPhoneActivity) AppStart.launch("web-ui-host=webui.test").get();
        page = activity.homePage.getCurrentPage();
    }

    // Idles the main looper first so that a dialog shown through a posted task is visible. Returns
    // null when no alert dialog has been shown in the current test, which
    // dialogAskedWhileInactiveWaitsForActivation relies on.
    static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Clicks a button of the newest dialog and idles again, so the listener's posted work, such as
    // sending the answer or dismissing, completes before the caller asserts.
    static void press(int which) {
        latest().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    // For list-style dialogs the shadow's view is the ListView. A fresh row view is built from the
    // adapter so the click carries the same position and id a real tap would.
    static void pickRow(AlertDialog dialog, int row) {
        ListView list = (ListView) shadowOf(dialog).getView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ShadowLooper.idleMainLooper();
    }

    /** Context-menu data as ContextMenuInfo reads it. */
    static byte[] menuData(int flags, int editFlags, String linkUrl, String selected) throws Exception {
        // Fields are written in exactly the order the reader consumes them, so adding, dropping or
        // reordering any write shifts every later field and breaks the parse.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(flags);
        out.writeInt(editFlags);
        out.writeBoolean(true);
        out.writeBoolean(true);
        // writeUTF prefixes each string with a two-byte length, so an empty string still takes two
        // bytes, and a string over 65535 encoded bytes throws UTFDataFormatException. The link URL
        // fills two of the five slots.
        for (String s : new String[] {"a link", linkUrl, linkUrl, "", selected}) out.writeUTF(s);
        for (int v : new int[] {10, 10, 60, 30}) out.writeInt(v);
        out.writeLong(0);
        out.writeInt(20);
        out.writeInt(20);
        return bytes.toByteArray();
    }

    @Test
    public void webDialogsAnswerTheEngine() {
        // An empty title is passed, and the next assert expects the title to come from the home
        // page address built on the web-ui-host given at launch.
        page.onBrowserPageNeedShowAlertDialogNativeCallback("", "Hello", false);
        assertEquals("Hello", shadowOf(latest()).getMessage().toString());
        assertEquals("https://webui.test/my-apps", shadowOf(latest()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        page.onBrowserPageNeedShowConfirmDialogNativeCallback("Sure?", "Delete it", false);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The prompt's content view is expected to be a single EditText whose text becomes the
        // value in the answer, giving the entry "ak:Ann".
        page.onBrowserPageNeedShowPromptDialogNativeCallback("Name", "Your name", "x", true);
        ((EditText) shadowOf(latest()).getView()).setText("Ann");
        press(DialogInterface.BUTTON_POSITIVE);
        page.onBrowserPageNeedShowBeforeUnloadDialogNativeCallback("Leave?", false, false);
        press(DialogInterface.BUTTON_POSITIVE);
        page.onBrowserPageNeedShowRepostFormDialogNativeCallback("Resend");
        press(DialogInterface.BUTTON_POSITIVE);
        page.onBrowserPageAskSavePasswordNativeCallback(42L, "https://site.test", "ann");
        press(DialogInterface.BUTTON_POSITIVE);
        page.onNeedShowAuthPromptNativeCallback("site.test", "Members");
        // The auth dialog inflates its own layout. The username and password typed into it are
        // sent together with the host and realm when OK is pressed.
        View auth = shadowOf(latest()).getView();
        assertTrue(((TextView) auth.findViewById(R.id.auth_message)).getText().toString().startsWith("site.test"));
        ((EditText) auth.findViewById(R.id.auth_username)).setText("ann");
        ((EditText) auth.findViewById(R.id.auth_password)).setText("pw");
        press(DialogInterface.BUTTON_POSITIVE);
        page.onBrowserPageNotifyCertificateErrorNativeCallback("https://bad.test", "bad.test", "expired");
        assertEquals(activity.getString(R.string.certificate_error), shadowOf(latest()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // There is one entry per answered dialog, in the order answered: alert, confirm, prompt,
        // before-unload, repost, save-password, auth and certificate error.
        assertEquals(Arrays.asList("aa", "ae", "ak:Ann", "ab", "ak:", "pw:42:1",
                "auth:site.test:Members:true:ann:pw", "ice:true"), calls);

        // The upload failure dialog is only shown and checked, not answered, so it adds nothing to
        // calls. Its message appends the code and reason in parentheses.
        page.showUploadFailedNativeCallback(3, "timeout");
        assertTrue(latest().isShowing());
        assertEquals(activity.getString(R.string.upload_error_message) + " (3:timeout)",
                shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void dialogAskedWhileInactiveWaitsForActivation() {
        // While the page is inactive the alert is held back rather than shown, so latest() finds
        // no dialog. setActive(true) then shows the held one.
        page.setActive(false);
        page.onBrowserPageNeedShowAlertDialogNativeCallback("T", "later", false);
        assertEquals(null, latest());
        page.setActive(true);
        assertTrue(latest().isShowing());
        assertEquals("later", shadowOf(latest()).getMessage().toString());
    }

    @Test
    public void sitePermissionIsAskedStoredAndReplayed() {
        // For type 3 the choice is stored under the host plus ":notifications". The negative
        // button sends status 1 and stores false under that key.
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(7, "https://news.test", new int[] {3});
        assertTrue(shadowOf(latest()).getMessage().toString().contains("news.test"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("perm:7:[1]"), calls);
        // The default true could only come back if nothing were stored, so false proves the
        // refusal was saved.
        assertFalse(activity.getSharedPreferences("HasRequestedSitePermission", 0)
                .getBoolean("news.test:notifications", true));
        AlertDialog first = latest();
        // A second request from the same host is answered from the stored choice. No new dialog
        // appears, and the engine gets status 1 straight away.
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(8, "https://news.test", new int[] {3});
        assertEquals(first, latest());
        assertEquals("perm:8:[1]", calls.get(1));

        // Location also needs Android's permission: Allow asks Android, whose answer goes to the engine.
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(9, "https://maps.test", new int[] {4});
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains("android.permission.ACCESS_FINE_LOCATION"));
        // A grant result of 0 for both requested permissions becomes status 0 for request 9.
        androidAnswers(activity, asked, 0, 0);
        assertEquals("perm:9:[0]", calls.get(2));

        // A site blocked for location stays blocked, even once the app holds Android's permission.
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(10, "https://spy.test", new int[] {4});
        press(DialogInterface.BUTTON_NEGATIVE);
        // Granting Android's permissions directly shows that the stored site choice, not the app's
        // permission state, decides the answer.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(14, "https://spy.test", new int[] {4});
        assertEquals(Arrays.asList("perm:10:[1]", "perm:14:[1]"), calls.subList(3, 5));
    }

    /** Android answers a runtime permission request the way it delivers it to the activity. */
    static void androidAnswers(Activity activity, ShadowActivity.PermissionsRequest request, int... grants) {
        // The framework delivers requestPermissions results through dispatchActivityResult with
        // this who prefix and these extras. This call therefore reaches onRequestPermissionsResult
        // by the same path a real answer takes, and each value in grants pairs with the permission
        // at the same index.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void pendingAndroidPermissionRequestsAreEachAnsweredToTheirOwnSite() throws Exception {
        // Two screens each wait for Android's answer; the first answered must not shift the second.
        CloudPhoneActivity other = (CloudPhoneActivity) AppStart.launch("web-ui-host=webui.test").get();
        // Requests 11 and 12 each open a site dialog on a different activity. Pressing the
        // positive button on each starts an Android permission request, which is kept in
        // PermissionHelper.pendingRequests.
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(11, "https://cam.test", new int[] {9});
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest camera = shadowOf(activity).getLastRequestedPermission();
        other.homePage.getCurrentPage().onBrowserPageNeedShowPermissionsRequestNativeCallback(
                12, "https://mic.test", new int[] {8});
        press(DialogInterface.BUTTON_POSITIVE);
        // A second request on a screen that already waits is refused at once by Android.
        page.onBrowserPageNeedShowPermissionsRequestNativeCallback(13, "https://cam2.test", new int[] {9});
        // This request is refused at once without a prompt, so its status 2 entry comes first in
        // calls.
        press(DialogInterface.BUTTON_POSITIVE);
        // A result of -1 for request 11 becomes status 2, and 0 for request 12 becomes status 0.
        // Each answer is tied to the site that asked, not to its position in the queue.
        androidAnswers(activity, camera, -1);
        androidAnswers(other, shadowOf(other).getLastRequestedPermission(), 0);
        // An answer given again, or to a code asked before the process was recreated, is dropped.
        androidAnswers(activity, camera, 0);
        // The request code is the current size of the pending list, a code the test expects to
        // match no waiting request, so the call sends nothing.
        activity.onRequestPermissionsResult(PermissionHelper.pendingRequests.size(),
                new String[] {"android.permission.CAMERA"}, new int[] {0});
        assertEquals(Arrays.asList("perm:13:[2]", "perm:11:[2]", "perm:12:[0]"), calls);
    }

    @Test
    public void contextMenuOnLinkSavesIt() throws Exception {
        // With flags 4 and a link URL the menu shows four link rows. Row 3 is the save entry,
        // which sends the URL and closes the menu.
        page.onBrowserPageDidShowContextMenuNativeCallback(menuData(4, 0, "https://site.test/doc", ""));
        AlertDialog menu = latest();
        ListView list = (ListView) shadowOf(menu).getView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are read from the adapter's row views through R.id.dropdown_label, so the row
            // layout must keep that id.
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dropdown_label)).getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.cmenu_open_link_in_new_tab),
                activity.getString(R.string.cmenu_copy_link), activity.getString(R.string.cmenu_copy_link_text),
                activity.getString(R.string.cmenu_save_link)), labels);
        pickRow(menu, 3);
        assertFalse(menu.isShowing());
        assertEquals(Arrays.asList("sla:https://site.test/doc"), calls);
    }

    @Test
    public void selectionPopupCopySendsCtrlC() throws Exception {
        // These flags and the selected text open a floating bar instead of a dialog, so the popup
        // is fetched from the application shadow after idling.
        page.onBrowserPageDidShowContextMenuNativeCallback(menuData(0x10, 8 | 0x40, "", "hello"));
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View bar = popup.getContentView();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.copy).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.paste).getVisibility());
        bar.findViewById(R.id.copy).performClick();
        // Copy sends a pair of keyboard events with the same key and modifiers, differing only in
        // action, and then hides the bar.
        assertEquals(Arrays.asList("key:1:31:4", "key:3:31:4"), calls);
        assertFalse(popup.isShowing());
    }

    @Test
    public void selectPopupPicksARowAndCancels() {
        String[] items = {"red", "green", "blue"};
        // Selected index 0 marks a starting row. Picking row 2 sends only that row and closes the
        // list.
        page.onBrowserPageDidShowPopupMenuNativeCallback(items, new boolean[] {true, true, true}, new int[0],
                new boolean[3], 0, false);
        AlertDialog select = latest();
        pickRow(select, 2);
        assertFalse(select.isShowing());
        // With no selection, cancelling the list sends "cpm" instead of any rows.
        page.onBrowserPageDidShowPopupMenuNativeCallback(items, new boolean[] {true, true, true}, new int[0],
                new boolean[3], -1, false);
        latest().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("w:[2]", "cpm"), calls);
    }

    @Test
    public void multipleSelectSendsCheckedRowsOnDone() {
        // Rows start as {false, true, false}. Clicking each row once toggles it, leaving rows 0
        // and 2 checked, which the positive button sends as [0, 2].
        page.onBrowserPageDidShowPopupMenuNativeCallback(new String[] {"a", "b", "c"},
                new boolean[] {true, true, true}, new int[0], new boolean[] {false, true, false}, -1, true);
        AlertDialog select = latest();
        pickRow(select, 0);
        pickRow(select, 1);
        pickRow(select, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("w:[0, 2]"), calls);
    }

    @Test
    public void colorChooserSendsSwatchAndAdvancedColor() {
        // The starting colour is opaque red, ARGB 0xffff0000.
        page.onBrowserPageDidShowColorChooserNativeCallback(0xffff0000);
        ColorChooserDialog chooser = (ColorChooserDialog) latest();
        ListView swatches = chooser.simplePicker;
        ViewGroup row = (ViewGroup) swatches.getAdapter().getView(0, null, swatches);
        row.getChildAt(2).performClick(); // blue
        // A swatch click sends the colour and then "ccc", and closes the dialog without any button
        // press.
        assertEquals(Arrays.asList("scc:ff0000ff", "ccc"), calls);
        assertFalse(chooser.isShowing());

        calls.clear();
        page.onBrowserPageDidShowColorChooserNativeCallback(0xffff0000);
        chooser = (ColorChooserDialog) latest();
        // The more button swaps the swatch list for the advanced picker. Both visibilities are
        // checked because the two are expected never to show together.
        chooser.moreButton.performClick();
        assertEquals(View.VISIBLE, chooser.advancedPicker.getVisibility());
        assertEquals(View.GONE, chooser.simplePicker.getVisibility());
        // One DPAD_RIGHT step on the hue slider moves the hue, so the colour read back differs
        // from the starting red and is the value OK must send.
        chooser.advancedPicker.hueSlider.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int chosen = chooser.color;
        assertTrue(chosen != 0xffff0000);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("scc:" + Integer.toHexString(chosen), "ccc"), calls);
    }

    @Test
    public void dateChooserSendsThePickedDate() {
        // Both bounds are NaN, and the assert depends only on the value picked.
        page.onBrowserPageDidShowDateTimeChooserNativeCallback(8, Double.NaN, Double.NaN, 1, 0);
        DatePickerDialog picker = (DatePickerDialog) latest();
        // DatePicker months are zero-based, so month 1 is the second month. OK sends that day as
        // milliseconds since the epoch, truncated by the shadow's long cast.
        picker.updateDate(2024, 1, 29);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("sdtc:1709164800000"), calls);
    }

    @Test
    public void autofillSuggestionPickedThenPopupHidden() {
        page.onBrowserPageShowAutofillPopupNativeCallback(10, 40, 200, 20, 0,
                new String[] {"ann@mail.test", "bob@mail.test"}, new int[] {5, 6});
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(2, popup.getListView().getAdapter().getCount());
        // Clicking row 1 sends that row's value with its id from the parallel array, 6, then hides
        // and dismisses the popup.
        popup.performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        assertEquals(Arrays.asList("select:bob@mail.test:6", "hide"), calls);
    }

    @Test
    public void credentialsAreKeptForTheEngine() {
        // BrowserClient.instance is cleared in start(), so the instance here is the one created by
        // this test's launch.
        BrowserClient client = BrowserClient.instance;
        // An origin with nothing stored loads as an empty string, not null.
        assertEquals("", client.onBrowserClientLoadCredentialNativeCallback("https://site.test"));
        client.onBrowserClientSaveCredentialNativeCallback("https://site.test", "ann:pw");
        // The value is kept in the "credential" preferences, keyed by the exact origin string.
        assertEquals("ann:pw", RuntimeEnvironment.getApplication()
                .getSharedPreferences("credential", 0).getString("https://site.test", null));
        assertEquals("ann:pw", client.onBrowserClientLoadCredentialNativeCallback("https://site.test"));
        // Delete reports whether something was removed: true the first time, false once the entry
        // is gone.
        assertTrue(client.onBrowserClientDeleteCredentialNativeCallback("https://site.test"));
        assertFalse(client.onBrowserClientDeleteCredentialNativeCallback("https://site.test"));
        assertEquals("", client.onBrowserClientLoadCredentialNativeCallback("https://site.test"));
    }
}
