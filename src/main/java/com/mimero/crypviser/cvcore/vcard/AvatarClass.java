/*
 * Reads, publishes and locally caches XMPP vCard avatars for accounts named by crypViserName.
 * Every public method except removeFile returns at once unless XmppConnectionManager has a
 * connection that reports connected. changeAvatar and removeAvatar hand the bytes to VCardAsync.
 * The sync methods queue work on the SingleThreadExecutor: they load the vCard, write it as
 * <user>_<hash>.jpg in Crypviser/avatars under the app files dir, point the matching database
 * record at that file's URI, delete the file it used before, and post an EventBus event so views
 * refresh. Because the file name carries the hash, an unchanged hash reuses the cached file.
 */
package com.mimero.crypviser.cvcore.vcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.XmppUtils;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.jid.EntityBareJid;

import timber.log.Timber;

public class AvatarClass {

    /**
     * Loads the vCard synchronously on the calling thread and returns its raw avatar bytes. It
     * returns null when offline, when the name gives no JID, when the vCard has no avatar, or when
     * the load throws, in which case the exception is logged.
     */
    public static byte[] getBytesUserAvatar(String crypViserName){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return null;
        if (!XmppConnectionManager.getInstance().isConnected()) return null;

        EntityBareJid jid = XmppUtils.getEntityBareJid(crypViserName);
        if (jid == null) return null;
        byte[] bytes = null;
        try {
            VCard vCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getmXmppConnection()).loadVCard(jid);
            if(vCard.getAvatar() == null) return null;
            bytes = vCard.getAvatar();
        } catch (XMPPException | SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException e) {
            Timber.e(e);
        }
        return bytes;
    }

    public static void changeAvatar(byte[] bytes,String crypViserName){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return;
        if (!XmppConnectionManager.getInstance().isConnected()) return;

        // Publishing runs in VCardAsync, off the calling thread; the bytes go into the vCard PHOTO
        // and into the presence sent afterwards.
        EntityBareJid jid = XmppUtils.getEntityBareJid(crypViserName);
        VCardAsync vCardAsync = new VCardAsync(jid,bytes);
        vCardAsync.execute();
    }

    public static void removeAvatar(String crypViserName){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return;
        if (!XmppConnectionManager.getInstance().isConnected()) return;

        EntityBareJid jid = XmppUtils.getEntityBareJid(crypViserName);
        // Null bytes make VCardIQ send an empty BINVAL, clearing the published photo.
        VCardAsync vCardAsync = new VCardAsync(jid,null);
        vCardAsync.execute();
    }


    /**
     * hash is the avatar hash the caller has for the account; the contact row is looked up by
     * account name inside the task, so that lookup also runs on the executor.
     */
    public static void syncAvatars(String hash, String crypViserName, Context context){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return;
        if (!XmppConnectionManager.getInstance().isConnected()) return;

        SingleThreadExecutor.getInstance().submit(() -> {
            Contact contact = DBContactUtils.getContactByAccountName(crypViserName);
            if (contact == null) return;
            try {
                EntityBareJid jid = XmppUtils.getEntityBareJid(contact.getAccount());
                if (jid == null) {Timber.i("avatar jid null"); return;}

                // A hash that Utils.isString rejects, with a stored avatar present, means the
                // avatar was removed: delete the cached file, clear the column and refresh. With
                // nothing stored either, both branches are skipped and nothing happens.
                if (!Utils.isString(hash) && Utils.isString(contact.getCryptViserAvatar())) { Timber.i("avatar hash null");
                    removeFile(contact.getCryptViserAvatar());
                    DBContactUtils.updateAvatar(null,contact.getAccount());
                    EventBus.getDefault().post(new Events.AvatarsRefresh());
                    return;
                }

                // Downloads only when there is a hash and the stored path is absent or lacks it;
                // e.g. a stored ..._abc.jpg with hash abc is skipped, while hash def loads the
                // vCard.
                if (Utils.isString(hash) && (!Utils.isString(contact.getCryptViserAvatar()) ||
                        (Utils.isString(contact.getCryptViserAvatar()) && !contact.getCryptViserAvatar().contains(hash)))) {

                    VCard vCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getmXmppConnection()).loadVCard(jid);
                    Timber.i("avatar VCard loaded : "+hash);
                    // The user part plus the hash names the file, so each avatar version gets its
                    // own file and the old one stays until the record has been switched.
                    String prefix = ABCProtocol.getUser(contact.getAccount())+"_"+hash;

                    File fileNew = null;
                    File crypviserDir = context.getFilesDir();
                    File avatarDir = new File(crypviserDir.getAbsolutePath() + "/Crypviser/avatars/");
                    if (!avatarDir.exists())
                        if (avatarDir.mkdirs()) Timber.i("avatar folder created");

                    fileNew = new File(avatarDir.getAbsolutePath() + "/" + prefix + ".jpg");
                    // hash comes from the caller and ends up in the path, so the canonical path is
                    // checked to stay inside avatarDir before anything is written.
                    if (!isInsideDir(avatarDir, fileNew)) { Timber.i("avatar path outside folder"); return; }
                    // An existing file for this prefix is reused; saveAvatar returns false, and
                    // the task stops with the database untouched, when the vCard photo does not
                    // decode.
                    if (!fileNew.exists()) {
                        if (!saveAvatar(vCard.getAvatar(), fileNew)) return;
                        Timber.i("avatar bitmap created");
                    }

                    // CryptViserAvatar
                    String fileName = contact.getCryptViserAvatar();
                    // If the stored path already contains the prefix nothing changes; otherwise
                    // the record is switched to the new file first, and only then is the previous
                    // file deleted.
                    if (Utils.isString(fileName) && (Utils.isString(fileName) && fileName.contains(prefix))) {
                    }else{
                        DBContactUtils.updateAvatar(Uri.fromFile(fileNew).toString(), contact.getAccount());
                        removeFile(fileName);
                        EventBus.getDefault().post(new Events.AvatarsRefresh());
                        Timber.i("avatar saved");
                    }
                }

            } catch (IOException | InterruptedException | SmackException.NoResponseException |
                     SmackException.NotConnectedException | XMPPException.XMPPErrorException e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Same flow as syncAvatars, but the hash comes from the freshly loaded vCard, and a vCard
     * without one leaves the contact as it is.
     */
    public static void syncAvatarByContact(Contact contact, Context context){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return;
        if (!XmppConnectionManager.getInstance().isConnected()) return;

        SingleThreadExecutor.getInstance().submit(() -> {
            EntityBareJid jid = XmppUtils.getEntityBareJid(contact.getAccount());
            if (jid == null) return;
            try {
                VCard vCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getmXmppConnection()).loadVCard(jid);
                if (vCard.getAvatarHash() == null) return;
                String prefix = ABCProtocol.getUser(contact.getAccount()) + "_" +vCard.getAvatarHash();

                File fileNew = null;
                File crypviserDir = context.getFilesDir();
                File avatarDir = new File(crypviserDir.getAbsolutePath() + "/Crypviser/avatars/");
                if (!avatarDir.exists())
                    if (avatarDir.mkdirs()) Timber.i("avatar folder created");

                fileNew = new File(avatarDir.getAbsolutePath() + "/" + prefix + ".jpg");
                if (!fileNew.exists()) {
                    if (!saveAvatar(vCard.getAvatar(), fileNew)) return;
                    Timber.i("avatar bitmap created");
                }

                // CryptViserAvatar
                String fileName = contact.getCryptViserAvatar();
                if (Utils.isString(fileName) && (Utils.isString(fileName) && fileName.contains(prefix))) {
                }else{
                    DBContactUtils.updateAvatar(Uri.fromFile(fileNew).toString(), contact.getAccount());
                    removeFile(fileName);
                    EventBus.getDefault().post(new Events.AvatarsRefresh());
                    Timber.i("avatar saved");
                }

            } catch (IOException | XMPPException | SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Like syncAvatarByContact but for a pending request; type picks which table, outgoing or
     * incoming, holds the stored avatar and gets updated.
     */
    public static void syncAvatarByComing(String crypViserName, Context context, AvatarComingType type){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return;
        if (!XmppConnectionManager.getInstance().isConnected()) return;

        SingleThreadExecutor.getInstance().submit(() -> {
            EntityBareJid jid = XmppUtils.getEntityBareJid(crypViserName);
            if (jid == null) return;
            try {
                VCard vCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getmXmppConnection()).loadVCard(jid);
                if (vCard.getAvatarHash() == null) return;
                String prefix = ABCProtocol.getUser(crypViserName) + "_" +vCard.getAvatarHash();

                File fileNew = null;
                File crypviserDir = context.getFilesDir();
                File avatarDir = new File(crypviserDir.getAbsolutePath() + "/Crypviser/avatars/");
                if (!avatarDir.exists())
                    if (avatarDir.mkdirs()) Timber.i("avatar folder created");

                fileNew = new File(avatarDir.getAbsolutePath() + "/" + prefix + ".jpg");
                if (!fileNew.exists()) {
                    if (!saveAvatar(vCard.getAvatar(), fileNew)) return;
                    Timber.i("avatar bitmap created");
                }

                // CryptViserAvatar
                String fileName = null;
                // For SEARCHING or HISTORY neither table is read and fileName stays null, so the
                // else branch below runs, updates no table and still posts AvatarComing with the
                // new URI.
                if (type.equals(AvatarComingType.OUTGOING))
                fileName = DBOutgoingUtils.getContactByCrypviserName(crypViserName).getCryptViserAvatar();
                if (type.equals(AvatarComingType.INCOMING))
                fileName = DBIncomingUtils.getContactByCrypviserName(crypViserName).getCryptViserAvatar();

                if (Utils.isString(fileName) && (Utils.isString(fileName) && fileName.contains(prefix))) {
                }else{
                    if (type.equals(AvatarComingType.OUTGOING))
                        DBOutgoingUtils.updateAvatar(Uri.fromFile(fileNew).toString(), crypViserName);
                    if (type.equals(AvatarComingType.INCOMING))
                        DBIncomingUtils.updateAvatar(Uri.fromFile(fileNew).toString(), crypViserName);

                    removeFile(fileName);
                    EventBus.getDefault().post(new Events.AvatarComing(Uri.fromFile(fileNew).toString(), crypViserName, type));
                    Timber.i("avatar saved");
                }

            } catch (IOException | XMPPException | SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Same download for a request-history entry, whose record is addressed by id; the event
     * carries the id in the name slot, with type HISTORY.
     */
    public static void syncAvatarByRequestHistory(String crypViserName, Context context, String id){
        if (XmppConnectionManager.getInstance().getmXmppConnection() == null) return;
        if (!XmppConnectionManager.getInstance().isConnected()) return;

        SingleThreadExecutor.getInstance().submit(() -> {
            EntityBareJid jid = XmppUtils.getEntityBareJid(crypViserName);
            if (jid == null) return;
            try {
                VCard vCard = VCardManager.getInstanceFor(XmppConnectionManager.getInstance().getmXmppConnection()).loadVCard(jid);
                if (vCard.getAvatarHash() == null) return;
                String prefix = ABCProtocol.getUser(crypViserName) + "_" +vCard.getAvatarHash();

                File fileNew = null;
                File crypviserDir = context.getFilesDir();
                File avatarDir = new File(crypviserDir.getAbsolutePath() + "/Crypviser/avatars/");
                if (!avatarDir.exists())
                    if (avatarDir.mkdirs()) Timber.i("RequestHistory : avatar folder created");

                // Read before the file check because the existing-file branch decides on it.
                String fileName = DBRequestHistoryContactUtils.getContactById(id).getAvatar();

                fileNew = new File(avatarDir.getAbsolutePath() + "/" + prefix + ".jpg");
                if (!fileNew.exists()) {
                    if (!saveAvatar(vCard.getAvatar(), fileNew)) return;
                    Timber.i("RequestHistory : avatar bitmap created");
                }else{
                    Timber.i("RequestHistory : avatar bitmap exists");
                    // The file is already on disk and the record has no avatar: link the record to
                    // it and stop, skipping the comparison below.
                    if (!Utils.isString(fileName)) {
                        DBRequestHistoryContactUtils.updateAvatar(Uri.fromFile(fileNew).toString(), id);

                        EventBus.getDefault().post(new Events.AvatarComing(Uri.fromFile(fileNew).toString(), id, AvatarComingType.HISTORY));

                        Timber.i("RequestHistory : avatar bitmap saved");
                        return;
                    }
                }

                if (Utils.isString(fileName) && (Utils.isString(fileName) && fileName.contains(prefix))) {
                }else {
                    DBRequestHistoryContactUtils.updateAvatar(Uri.fromFile(fileNew).toString(),id);

                    removeFile(fileName);
                    EventBus.getDefault().post(new Events.AvatarComing(Uri.fromFile(fileNew).toString(), id, AvatarComingType.HISTORY));

                    Timber.i("RequestHistory : avatar saved");
                }

            } catch (IOException | XMPPException | SmackException.NoResponseException | SmackException.NotConnectedException | InterruptedException e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Writes the avatar as a JPEG to file. Returns false, and writes no file, when it does not
     * decode.
     */
    private static boolean saveAvatar(byte[] avatar, File file) throws IOException {
        // A null array and bytes that BitmapFactory cannot decode both yield a null Bitmap, so no
        // file is opened in either case.
        Bitmap image = avatar == null ? null : BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        if (image == null) {
            Timber.i("avatar image not decodable");
            return false;
        }
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // Quality 100 re-encodes the decoded image as JPEG; try-with-resources closes the
            // stream whether or not compress succeeds.
            if (image.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                fOut.flush();
            }
        }
        return true;
    }

    /**
     * Canonical paths resolve .. and links, and the trailing separator keeps a sibling such as
     * avatars2 from matching; e.g. avatars/../x.jpg canonicalises outside the folder and gives
     * false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static void removeFile(String file){
        if (Utils.isString(file)) {
            String fileName = file.replace("file://", "");
            File fileNew = new File(fileName);
            if (fileNew.exists())
                if (fileNew.delete()) Timber.i("old avatar deleted");
        }
    }

    /**
     * Tells AvatarComing listeners which list an update belongs to; HISTORY events carry a record
     * id instead of a name.
     */
    public enum AvatarComingType{
        INCOMING,OUTGOING,SEARCHING,HISTORY
    }
}
