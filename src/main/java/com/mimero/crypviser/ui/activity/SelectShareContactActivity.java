/*
 * Lets the user pick one or more chat contacts and forwards to each of them the share items passed
 * in the starting intent. Contacts load asynchronously once the options menu exists, and they
 * arrive as an EventBus event that builds the checkable list. The bound XmppService must be
 * connected before the text, location or file senders do anything. On the send action, an expired
 * account gets the subscription dialog instead; otherwise each checked contact receives every
 * ShareMessageModel, dispatched by sharing type, and the activity closes.
 */
package com.mimero.crypviser.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.CVFileUtils;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.ui.adapters.ShareContactAdapter;
import com.mimero.crypviser.ui.model.ShareMessageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SelectShareContactActivity extends MyBaseActivity {
    /**
     * Intent extra names; within this class the share payload is read only from
     * INTENT_MESSAGE_OBJECT.
     */
    public static final String SHARING_DATA_TYPE = "SHARING_DATA_TYPE";
    public static final String SHARING_DATA_TEXT = "SHARING_DATA_TEXT";
    public static final String SHARING_FILE_PATH = "SHARING_FILE_PATH";
    public static final String SHARING_FILE_TYPE = "SHARING_FILE_TYPE";

    /**
     * Sharing type codes matched against ShareMessageModel.getSharingType() in handleSendButton; a
     * code outside this set matches no case and that item is skipped.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SINGLE_FILE = 1;
    public static final int TYPE_MULTIPLE_FILE = 2;
    public static final int TYPE_LOCATION = 3;
    public static final int TYPE_WEBURL = 4;

    /**
     * Extra holding a serializable ArrayList<ShareMessageModel>, one entry per item to forward.
     */
    public static final String INTENT_MESSAGE_OBJECT = "INTENT_MESSAGE_OBJECT";

    @Bind(R.id.rv_list_contacts)
    RecyclerView rvContact;
    @Bind(R.id.tv_empty_contact)
    TextView tvEmptyRecent;
    /**
     * Built only when a non-empty contact list arrives, so it stays null until then;
     * handleSendButton checks for that.
     */
    private ShareContactAdapter shareContactAdapter;

    /**
     * Positions line up with the adapter's checked bits: bit i selects contacts.get(i).
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Assigned in onCreateOptionsMenu and made visible by initContacts only when at least one
     * contact exists.
     */
    private MenuItem sendMenuItem;
    /**
     * Null until onServiceConnected runs; the send helpers silently do nothing while it is null.
     */
    private XmppService xmppService;
    private ServiceConnection serviceConnection;
    /**
     * Stays null when no layout inflater is available, and in that case showSubscriptionDialog
     * never blocks a send.
     */
    private Dialog subscriptionAlertDialog;

    //region Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this, this);
        // Registration has to happen before onCreateOptionsMenu requests the contacts, or the
        // ContactGetAllEvent would have no subscriber.
        EventBus.getDefault().register(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.select_contact));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);

        createSubscriptionDialog();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvContact.setLayoutManager(linearLayoutManager);
        // Binding is asynchronous, so xmppService may still be null when the user first taps send.
        bindService();
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so initContacts can change views even when
     * the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactGetAllEvent event) {
        initContacts(event.list);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //endregion ==========

    //region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        sendMenuItem = menu.findItem(R.id.action_send);

        // The request is made here, after sendMenuItem is assigned, because initContacts calls
        // setVisible on it when the result arrives.
        DBContactUtils.getAllContactsAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_send:
                // A false result means the subscription dialog was shown; the send is dropped but
                // the tap still counts as handled.
                if(!showSubscriptionDialog()) {
                    return true;
                }

                return handleSendButton();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    //endregion ==========

    //region Subscription Dialog
    private void createSubscriptionDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the dialog field stays null.
        if (layoutInflater == null) return;

        subscriptionAlertDialog = new Dialog(this);
        subscriptionAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionAlertDialog.setCancelable(true);
        subscriptionAlertDialog.setCanceledOnTouchOutside(true);
        View content = layoutInflater.inflate(R.layout.dialog_subscription_alert, null, false);


        subscriptionAlertDialog.setContentView(content);
        // requireNonNull fails fast here if the dialog has no window.
        Objects.requireNonNull(subscriptionAlertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Activity activity = this;
        Button goSubscribeButton = subscriptionAlertDialog.findViewById(R.id.go_to_plans);
        // Opens SubscriptionActivity and closes the dialog in one tap.
        goSubscribeButton.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, SubscriptionActivity.class));
            subscriptionAlertDialog.dismiss();
        });
    }

    private boolean showSubscriptionDialog() {
        // All four conditions must hold; for example, an expired account with the window not yet
        // shown returns true, so the send goes ahead.
        if(getWindow() != null && getWindow().getDecorView().isShown() && subscriptionAlertDialog != null && Utils.isAccountExpired()) {
            subscriptionAlertDialog.show();
            return false;
        }

        return true;
    }
    //endregion ==========

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both steps release this activity from the service and from EventBus.
        unbindService();
        EventBus.getDefault().unregister(this);
    }

    //region send and initContacts
    private boolean handleSendButton() {
        Timber.d("handleSendButton");
        // Sending needs the adapter and at least one checked bit; otherwise a warning toast
        // appears and false is returned.
        if (shareContactAdapter != null && shareContactAdapter.getCheckedBitSet().cardinality() > 0 && contacts != null) {
            BitSet bitSet = shareContactAdapter.getCheckedBitSet();
            // length() is the highest set bit plus one: checked bits {0, 3} give length 4, so i
            // runs 0 to 3 and contacts 0 and 3 are sent to.
            for (int i = 0, len = bitSet.length(); i < len; i++) {
                if (bitSet.get(i)) {
                    Contact contact = contacts.get(i);
                    // The extra is read again for each contact, and every checked contact receives
                    // all models in list order.
                    ArrayList<ShareMessageModel> messageModels = (ArrayList<ShareMessageModel>) getIntent().getSerializableExtra(INTENT_MESSAGE_OBJECT);
                    for(int j=0; j< messageModels.size(); j++) {
                        ShareMessageModel messageModel = messageModels.get(j);
                        switch (messageModel.getSharingType()) {
                            case TYPE_TEXT:
                                String text = messageModel.getText();
                                sendTextOrWebURLMessage(messageModel.getCorrespondentId(), messageModel.getMsgId(), text, contact, messageModel.getEncryptionScheme(), false);
                                break;
                            case TYPE_SINGLE_FILE:
                                sendFileMessage(new File(messageModel.getFilePath()), messageModel.getFileName(), messageModel.getText(), messageModel.getMediaType(), messageModel.getMediaSize(), contact, messageModel.getEncryptionScheme(), messageModel.getFileDuration());
                                break;
                            case TYPE_MULTIPLE_FILE:
                                // Only the URI list and contact are passed; this overload finishes
                                // the activity.
                                send(messageModel.getFileUris(), contact);
                                break;
                            case TYPE_LOCATION:
                                String location = messageModel.getText();
                                sendLocationMessage(messageModel.getCorrespondentId(), messageModel.getMsgId(), location, contact, messageModel.getEncryptionScheme());
                                break;
                            case TYPE_WEBURL:
                                String weburl = messageModel.getText();
                                sendTextOrWebURLMessage(messageModel.getCorrespondentId(), messageModel.getMsgId(), weburl, contact, messageModel.getEncryptionScheme(), true);
                                break;
                        }
                    }

                }
            }

            // The activity closes after the loop, and returning true marks the menu item as
            // handled.
            onBackPressed();
            finish();
            return true;
        } else {
            Toast.makeText(SelectShareContactActivity.this, R.string.select_contact_warning, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void sendTextOrWebURLMessage(String correspondentId, String msgId, String text, Contact recipient, String jsonOptions, boolean isURL) {
        if (xmppService != null) {
            long timestamp = TimeUtils.getTimeMillis();

            MessageWrapper messageWrapper = new MessageWrapper(text, recipient);
            // isURL alone chooses WEBURL over TEXT; every other setting is the same for both.
            if (!isURL) {
                messageWrapper.setMessageType(structMessageProto.typeMessage.TEXT.toInt());
            } else {
                messageWrapper.setMessageType(structMessageProto.typeMessage.WEBURL.toInt());
            }
            // No media file and zeroed self-destruct and delete timers.
            messageWrapper.setMediaFilePath(null);
            messageWrapper.setSelfDescMessage(false);
            messageWrapper.setSelfDescTime(0);
            messageWrapper.setTimeDeleteMessage(0);
            messageWrapper.setTimestamp(timestamp);
            // The encryption scheme from the share model travels as the message's extra info JSON.
            messageWrapper.setExtraInfoJson(jsonOptions);
            messageWrapper.sendMessage(true);
        }
    }

    private void sendLocationMessage(String correspondentId, String msgId, String locationdetailMessage, Contact recipient, String jsonOptions) {
        // Empty text is skipped; non-empty text must contain "longitude:", because substring needs
        // a non-negative index.
        if (xmppService != null && !locationdetailMessage.isEmpty()) {
            // Trace: "latitude: 12.5 longitude: 45.1" gives "latitude: 12.5 " before the marker,
            // then " 12.5 " after removing "latitude:", then "12.5" once spaces are stripped.
            String strStaticUrl = locationdetailMessage.substring(0, locationdetailMessage.indexOf("longitude:")).replace("latitude:", "");
            strStaticUrl = strStaticUrl.replaceAll(" ", "");
            // Removing "latitude: 12.5" from the original leaves " longitude: 45.1", which the
            // next two steps reduce to "45.1"; this relies on exactly one space after "latitude:".
            String strLongitude = locationdetailMessage.replace("latitude: " + strStaticUrl, "");
            strLongitude = strLongitude.replace("longitude:", "");
            strLongitude = strLongitude.replaceAll(" ", "");

            // The static_map_url resource is formatted with latitude, longitude, latitude,
            // longitude, in that order.
            String strLocationUrl = getResources().getString(R.string.static_map_url, strStaticUrl, strLongitude, strStaticUrl, strLongitude);
            // The text is rebuilt in normalized form, e.g. "latitude: 12.5 longitude: 45.1".
            String strnewMessage = "latitude: " + strStaticUrl + " longitude: " + strLongitude;

            long timestamp = TimeUtils.getTimeMillis();

            MessageWrapper messageWrapper = new MessageWrapper(strnewMessage, recipient);
            messageWrapper.setMessageType(structMessageProto.typeMessage.LOCATION.toInt());
            messageWrapper.setMediaFilePath(null);
            // The map URL is carried as the media file URL; no local path is set.
            messageWrapper.setMediaFileURL(strLocationUrl);
            messageWrapper.setSelfDescMessage(false);
            messageWrapper.setSelfDescTime(0);
            messageWrapper.setTimeDeleteMessage(0);
            messageWrapper.setTimestamp(timestamp);
            messageWrapper.setExtraInfoJson(jsonOptions);
            messageWrapper.sendMessage(true);
        }
    }

    private void sendFileMessage(File copyPath, String originalName, String fileComment, Integer mediaType, int fileSize, Contact recipient, String jsonOptions, int duration) {
        if (xmppService != null) {
            long timestamp = TimeUtils.getTimeMillis();

            MessageWrapper messageWrapper = new MessageWrapper(fileComment, recipient);
            messageWrapper.setMessageType(mediaType);
            // Only the stored path allows a null file; the extension for the metadata below comes
            // from copyPath's name.
            messageWrapper.setMediaFilePath(copyPath == null ? null : copyPath.getPath());
            messageWrapper.setSelfDescMessage(false);
            messageWrapper.setSelfDescTime(0);
            messageWrapper.setTimeDeleteMessage(0);
            messageWrapper.setTimestamp(timestamp);
            messageWrapper.setMetaData(originalName, CVFileUtils.getFileExtension(copyPath.getName()), duration, fileSize);
            messageWrapper.setExtraInfoJson(jsonOptions);
            // offlineSave stores the message under this timestamp first, and the ids read next
            // come from that saved message.
            messageWrapper.offlineSave(timestamp);

            String filePath = messageWrapper.getMediaFilePath();
            String messageId = messageWrapper.getMessage().getId();
            String correspondedId = messageWrapper.getMessage().getCorespondentId();

            MediaModel mediaFile = new MediaModel();
            mediaFile.setMediaType(messageWrapper.getMessageType());
            mediaFile.setMessageID(messageId);
            mediaFile.setCorrespondentId(correspondedId);
            mediaFile.setMediaTitle(messageWrapper.getMediaFileName());
            mediaFile.setMediaPath(filePath);
            // The upload action key is the recipient's full name followed by "_upload".
            mediaFile.setFileUploadAction(recipient.getCryptViserFullName() + "_upload");
            mediaFile.setMediaSource(CVConstants.MediaSource.FILE);
            // Both encryption flags are derived from the same extra info JSON given to the
            // message.
            mediaFile.setEncrypted(Utils.isEncrypted(jsonOptions));
            mediaFile.setBuggyEncryption(Utils.isBuggyEncryption(jsonOptions));

            List<MediaModel> listToUpload = new ArrayList<>();
            listToUpload.add(mediaFile);

            // The upload is requested by starting XmppService with this action and a one-element
            // MediaModel list under "file_path_LIST".
            Intent intentService = new Intent(this, XmppService.class);
            intentService.setAction("com.mimero.crypviser.cvcore.servises.XmppService.uploadfile");
            intentService.putExtra("file_path_LIST", (ArrayList<MediaModel>) listToUpload);
            startService(intentService);
        }
    }

    /**
     * Walks the checked contacts with the same bit-to-index mapping, then finishes the activity
     * whether or not the service is connected.
     */
    private void send(String filePath, String fileComment, Integer mediaType) {
        if (xmppService != null) {
            if (contacts != null) {
                BitSet bitSet = shareContactAdapter.getCheckedBitSet();
                for (int i = 0, len = bitSet.length(); i < len; i++) {
                    if (bitSet.get(i)) {
                        Contact contact = contacts.get(i);
                        File file = new File(filePath);
                    }
                }
            }
        }

        finish();
    }

    /**
     * For each checked contact, sends the URI string as both the message text and the media path,
     * then finishes the activity.
     */
    private void send(Uri path, String fileComment) {
        if (xmppService != null) {
            if (contacts != null) {
                BitSet bitSet = shareContactAdapter.getCheckedBitSet();
                for (int i = 0, len = bitSet.length(); i < len; i++) {
                    if (bitSet.get(i)) {
                        Contact contact = contacts.get(i);
                        // File details are looked up again for each contact from the same URI.
                        FileDetail fileDetail = getFileDetailFromUri(this, path);

                        long timestamp = TimeUtils.getTimeMillis();
                        MessageWrapper messageWrapper = new MessageWrapper(path.toString(), contact);
                        // The type comes from the extension, e.g. "mp4" gives VIDEO and "png"
                        // gives IMAGE.
                        messageWrapper.setMessageType(getMediaType(fileDetail.fileExtension));
                        messageWrapper.setMediaFilePath(path.toString());
                        // The comment is the name from its first dot onward: "photo.jpg" gives
                        // ".jpg", so the name must contain a dot.
                        messageWrapper.setMessageComment(fileDetail.fileName.substring(fileDetail.fileName.indexOf(".")));
                        messageWrapper.setSelfDescMessage(false);
                        messageWrapper.setSelfDescTime(0);
                        messageWrapper.setTimeDeleteMessage(0);
                        messageWrapper.setTimestamp(timestamp);
                        // fileComment is stored as the extra info JSON, not as the message
                        // comment.
                        messageWrapper.setExtraInfoJson(fileComment);
                        messageWrapper.sendMessage(false);
                    }
                }
            }
        }

        finish();
    }

    /**
     * Finishes the activity at once, whatever the arguments.
     */
    private void send(ArrayList<Uri> list, Contact contact) {
        finish();
    }

    /**
     * An empty list hides the list and shows the empty label, leaving the send item hidden and the
     * adapter unbuilt.
     */
    private void initContacts(List<Contact> listContacts) {
        this.contacts = listContacts;
        if (listContacts.size() == 0) {
            rvContact.setVisibility(View.GONE);
            tvEmptyRecent.setVisibility(View.VISIBLE);
        } else {
            sendMenuItem.setVisible(true);
            rvContact.setVisibility(View.VISIBLE);
            tvEmptyRecent.setVisibility(View.GONE);
            // Each non-empty event builds a new adapter, so earlier checks are reset.
            shareContactAdapter = new ShareContactAdapter(listContacts, this);
            rvContact.setAdapter(shareContactAdapter);
        }
    }

    private void bindService() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Timber.d("onServiceConnected");
                // The cast requires the binder to be XmppService's local XmppBinder.
                XmppService.XmppBinder binder = (XmppService.XmppBinder) service;
                xmppService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Timber.d("onServiceDisconnected");
            }
        };

        try {
            // BIND_AUTO_CREATE starts the service if needed; a failure is only logged, so the
            // screen stays open without a service.
            bindService(new Intent(this, XmppService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void unbindService() {
        // Clearing the field afterwards makes a repeated call a no-op.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    private String getExtension(Uri uri) {
        ContentResolver cr = getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Maps the resolver's MIME type to an extension, e.g. "image/jpeg" to "jpg".
        return mimeTypeMap.getExtensionFromMimeType(cr.getType(uri));
    }

    public FileDetail getFileDetailFromUri(final Context context, final Uri uri) {

        // A null uri yields null rather than an empty FileDetail.
        if (uri == null) {
            return null;
        }

        FileDetail mFileDetail = new FileDetail();
        // Schemes other than file and content return a FileDetail with null name and extension and
        // size 0.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            mFileDetail.fileName = file.getName();
            mFileDetail.fileSize = file.length();
            mFileDetail.fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        } else if ("content".equals(uri.getScheme())) {
            // For content URIs the name and size come from the first row's DISPLAY_NAME and SIZE
            // columns.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int sizeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                    mFileDetail.fileName = cursor.getString(nameColumn);
                    mFileDetail.fileSize = cursor.getLong(sizeColumn);
                    mFileDetail.fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return mFileDetail;
    }

    /**
     * Plain holder; fields stay null or 0 when the URI could not be resolved.
     */
    public static class FileDetail {
        public String fileName;
        public long fileSize;
        public String fileExtension;
    }
    //endregion ==========

    private class ShareFileInfo {
        /**
         * Pairs a shared URI with its type string.
         */
        public Uri uriPath;
        public String strType;

        public ShareFileInfo(Uri uriPath, String strType) {
            this.uriPath = uriPath;
            this.strType = strType;
        }
    }

    /**
     * IMAGE is the default, so null or unmatched types such as "pdf" are sent as images.
     */
    private int getMediaType(String strType) {
        int mediaType = structMessageProto.typeMessage.IMAGE.toInt();

        if (strType != null) {
            // contains() is used, so any type string holding one of these substrings counts as an
            // image.
            if (strType.contains("jpg") || strType.contains("jpeg") || strType.contains("png") || strType.contains("gif")) {
                mediaType = structMessageProto.typeMessage.IMAGE.toInt();
            } else if (strType.contains("mp4")) {
                mediaType = structMessageProto.typeMessage.VIDEO.toInt();
            }
        }

        return mediaType;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The right_in/right_out transition replaces the default only when the activity is
        // finishing, not on an ordinary pause.
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_in,
                    R.anim.right_out);
        }
    }
}
