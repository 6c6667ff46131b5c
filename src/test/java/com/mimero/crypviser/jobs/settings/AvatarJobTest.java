/*
 * Two-user avatar scenario, with the outer test as A and the nested Peer as B. A picks a generated
 * 48x48 JPEG through the gallery choice of the camera menu and answers the crop request with its
 * own intent. A then waits until the vCard avatar bytes equal the picture and sends B the SHA-1
 * hex of those bytes. B polls its contact record for A until the stored avatar name ends in
 * "_<hash>.jpg". After A switches avatar display off, B waits for that field to become empty. The
 * signals run avatar, then avatar.seen, then hidden, with each side blocking on the other's key.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.allowPermissions;
import static com.mimero.crypviser.jobs.JobSupport.click;
import static com.mimero.crypviser.jobs.JobSupport.waitForTop;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.jivesoftware.smack.util.SHA1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Job: change the avatar. A picks a picture from the gallery on the account page, uCrop (the
 * stand-in) crops it, the vCard goes to the server and the presence tells the contact B, whose
 * contact list then holds the picture; A hides the avatar in the account settings and B's copy goes.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobTest {

    @Test
    public void avatarFromGalleryReachesContactAndHidingRemovesIt() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        // befriend's result is cast to RootActivity and used as A's activity.
        RootActivity root = (RootActivity) b.befriend();
        click(root, R.id.tab_account);
        waitForTop(root, UserAccountFragment.class);

        // Clears queued starts so startedForResult below returns the gallery pick.
        drainStarted(root);
        TwoUsers.menu(root, R.id.mIvCamera);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TwoUsers.idle();
        // The permission may already be held in this run; the grant step runs only when it is not.
        if (root.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allowPermissions(root);
        }
        Intent pick = startedForResult(root);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(root.getCacheDir(), "gallery.jpg");
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.ORANGE);
        // An orange square on black gives the picture some content; the file bytes, not the
        // pixels, are compared later.
        graphics.fillRect(8, 8, 32, 32);
        ImageIO.write(image, "jpg", picture);
        // The bytes are read back after writing, because the JPEG encoder decides them.
        byte[] bytes = Files.readAllBytes(picture.toPath());
        // Answers the pick with a file URI to the picture, as a gallery would.
        shadowOf(root).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TwoUsers.idle();
        Intent crop = startedForResult(root);
        // The crop request's own intent is returned as its result data.
        shadowOf(root).receiveResult(crop, Activity.RESULT_OK, crop);

        String me = b.me + "@" + BuildConfig.XMPP_Domain;
        TwoUsers.waitFor("the avatar in my vCard", () -> Arrays.equals(bytes, AvatarClass.getBytesUserAvatar(me)));
        // The stored avatar file must equal the picked file exactly, so the crop step returned it
        // unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(new File(Uri.parse(Reg.avatarPath).getPath()).toPath()));
        // B matches this SHA-1 hex against the end of the avatar name it stores for A.
        b.put("avatar", SHA1.hex(bytes));
        b.await("avatar.seen");

        click(root.findViewById(R.id.mTvUserSetting));
        click(root.findViewById(R.id.mTvAccountSettings));
        // The avatar-display toggle sits under settings, then account settings, so the two clicks
        // above come first.
        click(root.findViewById(R.id.mToggleShowAvatar));
        // Hiding is expected to leave an empty byte array as the vCard avatar.
        TwoUsers.waitFor("no avatar in my vCard", () -> AvatarClass.getBytesUserAvatar(me).length == 0);
        assertTrue(Reg.hideAvatar);
        b.put("hidden", "yes");
        b.finish();
    }

    /** Forgets the activities started so far. */
    static void drainStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
    }

    /** The next activity started for a result. */
    static Intent startedForResult(Activity activity) {
        // Returns null when no start for a result is queued.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            // await returns the value A put under the key, here the hash of the picture.
            String hash = a.await("avatar");
            String other = a.other + "@" + BuildConfig.XMPP_Domain;
            TwoUsers.waitFor("A's avatar", () -> avatar(other).endsWith("_" + hash + ".jpg"));
            a.put("avatar.seen", "yes");
            a.await("hidden");
            // The empty string means either no contact or no avatar, as avatar maps both to "".
            TwoUsers.waitFor("A's avatar gone", () -> avatar(other).isEmpty());
        }

        private static String avatar(String account) {
            Contact contact = DBContactUtils.getContactByAccountName(account);
            // A missing contact and a missing avatar both map to "", so the polls above never see
            // null.
            return contact == null || contact.getCryptViserAvatar() == null ? "" : contact.getCryptViserAvatar();
        }
    }
}
