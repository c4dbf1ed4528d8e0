/*
 * Launches with the web-ui-host extra and checks the first screen. It expects the home activity
 * type, a visible control button, the no-connection notice showing the connecting text, and a home
 * page url built from the host.
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.puffinCloudPhone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts from its launcher to the cloud phone home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsHomeScreen() throws Exception {
        Activity activity = AppStart.launch("web-ui-host=webui.test").get();
        assertTrue(activity instanceof CloudPhoneActivity);
        // The cast is needed to reach homePage, which Activity does not declare.
        CloudPhoneActivity home = (CloudPhoneActivity) activity;
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controlButton).getVisibility());
        TextView notice = activity.findViewById(R.id.no_connection_view);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(activity.getString(R.string.connection_connecting), notice.getText().toString());
        assertEquals("https://webui.test/my-apps", home.homePage.getCurrentPage().url);
    }
}
