/*
 * Drives the settings screens reached from the account tab in one ordered pass: chat, wallet, data
 * usage and notifications, checking each toolbar title, the preference each toggle writes, and
 * that a reopened screen shows the stored value. The settings toolbar is looked up once and
 * reused, because every sub-screen retitles that same toolbar. Each sub-screen is left with back()
 * before the next row is clicked, so the settings list is on top again. The last step relaunches
 * the app to check it still opens on the contacts tab.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ToggleButton;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.ContactFragment;
import com.mimero.crypviser.ui.fragments.SettingsFragment;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the settings from the account page: chat (font sizes), wallet, data usage (auto-download
 * per media over Wi-Fi, manual download, as the media download reads them) and notifications; the
 * "Enter key sends" and "Message sound" toggles keep their own keys.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void settingsScreensShowAndStore() {
        RootActivity activity = launch();
        createAccount(activity);
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        click(activity, R.id.mTvUserSetting);
        SettingsFragment settings = waitForTop(activity, SettingsFragment.class);
        // Kept for the whole test; the title checks below rely on sub-screens changing this
        // toolbar rather than bringing their own.
        Toolbar header = settings.getView().findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.action_settings), header.getTitle().toString());

        click(activity, R.id.mTvChat);
        assertEquals(activity.getString(R.string.chat_caps), header.getTitle().toString());
        View fonts = activity.findViewById(R.id.mLlFontTypes);
        // The font choices start collapsed; only the spinner row expands them.
        assertFalse(fonts.isShown());
        click(activity, R.id.mTvFontSpinner);
        assertTrue(fonts.isShown() && activity.findViewById(R.id.mTvFontLarge).isShown());
        click(activity, R.id.mToggleSend);
        // The enter-key flag lives in cryptoPreference, not in the CVPreferenceStore used for data
        // usage; the default of false means the check passes only once true is actually written.
        assertTrue(cryptoPreference.getInstance(activity).getBoolPref("enter_key_sends", false));
        back(activity);
        click(activity, R.id.mTvChat);
        // Leaving and reopening the chat screen proves the toggle is read back from storage, not
        // kept from the old view.
        assertTrue("the stored setting not shown", ((ToggleButton) activity.findViewById(R.id.mToggleSend)).isChecked());
        back(activity);

        click(activity, R.id.mTvWallet);
        assertEquals(activity.getString(R.string.wallet), header.getTitle().toString());
        back(activity);

        click(activity, R.id.mTvDataUsage);
        assertEquals(activity.getString(R.string.data_file_transfer_settings), header.getTitle().toString());
        CVPreferenceStore prefs = CVPreferenceStore.getInstance(activity);
        ToggleButton pictures = activity.findViewById(R.id.picWifi);
        // Before any change, the Wi-Fi picture toggle is off and its label disabled; the label is
        // enabled together with the toggle.
        assertFalse(pictures.isChecked() || activity.findViewById(R.id.picWifiText).isEnabled());
        click(pictures);
        assertTrue(prefs.getBoolPref("wifi_image", false) && activity.findViewById(R.id.picWifiText).isEnabled());
        click(activity, R.id.manualDownload);
        assertTrue(prefs.getBoolPref("manual_download", false));
        // Manual download switches off automatic picture download; the default of true is passed
        // so that a missing key fails the check and only a stored false passes.
        assertFalse(pictures.isChecked() || prefs.getBoolPref("wifi_image", true));
        back(activity);
        click(activity, R.id.mTvDataUsage);
        assertTrue(((ToggleButton) activity.findViewById(R.id.manualDownload)).isChecked());
        back(activity);

        click(activity, R.id.mTvNotifications);
        assertEquals(activity.getString(R.string.notifications_caps), header.getTitle().toString());
        click(activity, R.id.mTvNotification);
        assertTrue(activity.findViewById(R.id.mLlNotificationTypes).isShown());
        click(activity, R.id.mTvCallNotification);
        assertTrue(activity.findViewById(R.id.mLlCallNotificationTypes).isShown());
        // Message sound is stored in cryptoPreference under its own key, like the enter-key
        // toggle.
        click(activity, R.id.mToggleMesageSound);
        assertTrue(cryptoPreference.getInstance(activity).getBoolPref("message_sound", false));
        back(activity);
        click(activity, R.id.mTvNotifications);
        assertTrue("the stored setting not shown", ((ToggleButton) activity.findViewById(R.id.mToggleMesageSound)).isChecked());
        back(activity);
        // The first back leaves the notifications screen, the second leaves settings, so the
        // account page is on top again.
        back(activity);
        waitForTop(activity, UserAccountFragment.class);
        // Neither toggle asks for the password at the next start: the main tabs show again.
        assertTrue(topFragment(relaunch()) instanceof ContactFragment);
    }

    /**
     * Presses back and calls idle() so the next lookup sees the screen left after the back step.
     */
    private static void back(RootActivity activity) {
        activity.onBackPressed();
        idle();
    }
}
