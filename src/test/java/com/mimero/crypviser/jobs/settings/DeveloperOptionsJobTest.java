package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;
import com.mimero.crypviser.ui.settings.DeveloperFragment;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Job: developer options (build info; the account QR into a folder picked in the directory
 * chooser). UserAccountFragment hides their row, so the test taps it as the code binds it. The
 * chooser's own screen does not run here (its com.gu:option dependency is not served): the test
 * answers for it with the picked folder, as the chooser does (result 1, "selected_dir").
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperOptionsJobTest {

    @Test
    public void buildInfoAndQrToChosenFolder() {
        RootActivity activity = launch();
        Account account = createAccount(activity);
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        activity.findViewById(R.id.mTvDeveloperOption).performClick();
        waitFor("developer options", () -> activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer) instanceof DeveloperFragment);
        assertEquals("Branch: main", ((TextView) activity.findViewById(R.id.mTvGitBranch)).getText().toString());
        assertEquals("Revision: local", ((TextView) activity.findViewById(R.id.mTvGitRevision)).getText().toString());
        assertEquals("Build time: local build", ((TextView) activity.findViewById(R.id.mTvBuildTime)).getText().toString());

        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        click(activity, R.id.btnQRGenerate);
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        waitFor("the folder chooser", () -> (chooser[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(DirectoryChooserActivity.class.getName(), chooser[0].intent.getComponent().getClassName());
        assertTrue(chooser[0].intent.hasExtra("config"));

        File folder = new File(activity.getExternalFilesDir(null), "picked");
        folder.mkdirs();
        shadowOf(activity).receiveResult(chooser[0].intent, 1, new Intent().putExtra("selected_dir", folder.getPath()));
        idle();
        File qr = new File(folder, account.name + ".jpeg");
        assertTrue("no QR in " + folder, qr.length() > 0);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(Uri.fromFile(qr), scan.getData());
    }
}
