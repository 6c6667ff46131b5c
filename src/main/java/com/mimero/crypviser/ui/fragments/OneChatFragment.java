/*
 * Drives the screen for one conversation. It pages messages out of the database into a
 * RecyclerView adapter, keeps several lookup structures in step with that list, and sends text,
 * file, location and voice messages through message wrappers and the XMPP service. Database
 * results and peer events arrive through EventBus handlers, while transfer progress and timed
 * deletions arrive through local broadcasts tied to this contact. The message list, the date flags
 * and the row-id list line up by position, and messageIdMap and replyIdHashMap index the same
 * Message objects by id and by protocol id, so every insert, update and delete has to touch them
 * together. A long press starts an ActionMode for reply, edit, copy, forward and delete, and the
 * lifecycle callbacks register and release receivers, screenshot detection and notification
 * blocking.
 */
package com.mimero.crypviser.ui.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Slide;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.norrelia.waveview.WaveView;
import com.mimero.crypviser.AccountPublicKeyInfo;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.CVFileUtils;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.DS.CircularQueue;
import com.mimero.crypviser.Utils.FileDecryptor;
import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.imagecache.CVImageLoader;
import com.mimero.crypviser.chat.ChatDocList;
import com.mimero.crypviser.chat.ChatMediaActivity;
import com.mimero.crypviser.chat.ChatMediaGallery;
import com.mimero.crypviser.chat.ChatSharedLocation;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.ProcessLifeCycle.ApplicationOwner;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.filetransfer.FileTransferController;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgConnectionProto;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto.typeMessage;
import com.mimero.crypviser.cvcore.screenshot.ScreenshotDetect;
import com.mimero.crypviser.cvcore.screenshot.ScreenshotListener;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvuicommon.CVNotificationBroadcastReceiver;
import com.mimero.crypviser.cvuicommon.CVNotificationCenter;
import com.mimero.crypviser.data.LoadMediaGalleryData;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.CameraPreviewActivity;
import com.mimero.crypviser.ui.Views.ScaleTimeView;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.SelectShareContactActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.activity.mediaexchange.MapActivity;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.asynctask.GifDecryptor;
import com.mimero.crypviser.ui.dialogs.IChatHideDialogCallback;
import com.mimero.crypviser.ui.dialogs.ILockDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnhideChatDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnlockChatDialogCallback;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.listener.ClickListener;
import com.mimero.crypviser.ui.listener.EndlessRecyclerViewScrollListener;
import com.mimero.crypviser.ui.listener.IOnHideKeyboard;
import com.mimero.crypviser.ui.listener.IOnRestartFragment;
import com.mimero.crypviser.ui.listener.IOnShowKeyboard;
import com.mimero.crypviser.ui.listener.IOnUserInteraction;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.listener.RecyclerTouchListener;
import com.mimero.crypviser.ui.model.ShareMessageModel;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

/**
 * Implements the adapter, action-mode, dialog, keyboard and lifecycle callback interfaces itself,
 * so the adapter and the dialog helpers report straight back into this fragment rather than
 * through separate listener objects.
 */
public class OneChatFragment extends MyBaseFragment implements OnCustomItemClickListener, OnChatItemClickListener, ActionMode.Callback, ScreenshotListener, ChatAdapterFaster.IMessageViewedListener, ILockDialogCallback, IUnlockChatDialogCallback, IChatHideDialogCallback, IUnhideChatDialogCallback, IOnHideKeyboard, IOnRestartFragment, IOnShowKeyboard, IOnUserInteraction {
    public static final String TAG = "OneChatFragment";
    public static final String INTENT_CALL_DISCONNECT_MSG_INFO = "DISCONNECT_MSG_INFO";
    public static final String CURRENT_POSITION = "currentPosition";

    @Bind(R.id.rv_msg_list)
    RecyclerView rvMessages;
    @Bind(R.id.tv_recording)
    TextView vRecording;
    /**
     * Set in onCreateView from getContext(). Receivers, dialogs and toasts all use it, so nothing
     * that needs it may run before onCreateView.
     */
    private Context context;
    /**
     * Comes from the fragment arguments in onCreate and may be replaced wholesale by a
     * ContactGetEvent. Most code dereferences it without a null check, so the fragment must be
     * created with the INTENT_CONTACT_OBJECT argument.
     */
    Contact contact;
    private BottomSheetBehavior sheetBehavior;
    private ChatAdapterFaster chatAdapter;
    @Bind(R.id.ll_one_chat_container)
    LinearLayout llContainer;
    @Bind(R.id.ll_chat_form)
    LinearLayout llChatForm;
    private LinearLayoutManager linearLayoutManager;
    MediaRecorder recorder;
    File audioFile = null;
    /**
     * Throttle flags: while one of them is true, userTyping or userVoice sends nothing.
     * TypingHandler clears each flag two seconds after the matching notice went out.
     */
    private boolean isTyping;
    private boolean isVoice;
    private Handler mTypingHandler;
    /**
     * Message codes for TypingHandler. Each code is always removed before it is posted again, so
     * at most one of each is pending at any time.
     */
    private static final int MSG_START_TYPING = 1309;
    private static final int MSG_HIDE_TYPING = 1310;
    private static final int MSG_START_VOICE = 1311;
    public static final int FIRST_VISIBLE_POSITION = 10;
    /**
     * Messages in display order, oldest first. Older pages are inserted at index 0 and new
     * messages are appended. listShowDate and listRowIds must keep the same length and order as
     * this list.
     */
    private List<Message> listAllMessages = new ArrayList<>();
    /**
     * Holds at most three of the user's own recent messages that are not edits.
     * isEditingMessageAllowed offers editing only for messages found here. The whole queue is
     * replaced when a page load or a recent-message query returns a new one.
     */
    private CircularQueue<Message> circularQueue = new CircularQueue<>(3);
    /**
     * Entry i is true when message i is the first row or starts a new calendar day, which is when
     * a date header is drawn. setDateFlag builds the entries.
     */
    private List<Boolean> listShowDate = new ArrayList<>();
    /**
     * Loaded messages keyed by protocol message id. Reply messages refer to their originals by
     * this id.
     */
    private Map<Long, Message> replyIdHashMap = new HashMap<>();
    /**
     * Loaded messages keyed by database message id. Broadcasts and events that carry only an id
     * look the Message up here and then find its row with indexOf.
     */
    private Map<String, Message> messageIdMap = new LinkedHashMap<>();
    /**
     * Peer messages that arrived while the list was scrolled up. Its size is mirrored by
     * unreadMessageCount and by the number on the scroll-down badge.
     */
    private Map<String, Message> unreadMessageIdMap = new LinkedHashMap<>();
    /**
     * Copy of the adapter's selection, rebuilt in onPrepareActionMode. Reply, edit and send read
     * element 0. Ending the action mode does not clear this list, so delete and reply can still
     * read it after the mode has finished.
     */
    private List<Message> listSelectedMessage = new ArrayList<>();
    private boolean multiSelectMessage = false;
    private ActionMode actionMode;
    private ProgressView _progressView = null;
    private final static int RES_NULL_IMAGE = R.drawable.placeholder_big;
    private BroadcastReceiver _fileUploadReceiver;
    private BroadcastReceiver _fileDownloadReceiver;
    private BroadcastReceiver _messageDeleteReceiver;
    long audioRecordStart;
    private ScreenshotDetect screenshotDetect;
    private long unreadMessageCount = 0;
    private boolean isHomeKeyPressed;
    private boolean isActivityPaused;
    private BroadcastReceiver homeKeyPressedReceiver;
    private ActionBar actionBar;
    private Bundle bundle;
    /**
     * Set when clickPlus had to hide the keyboard first. onHideKeyboard then opens the sheet and
     * clears the flag.
     */
    private boolean showSoftInputOnPlus;
    /**
     * True while an unlock dialog opened by showUnlockChatDialog(Contact) is showing. unlockChat
     * clears it, and startUnLock will not open a second dialog while it is set.
     */
    private boolean isShowDialogUnlock;
    /**
     * Set by onBackPressed, which has already saved the draft, so onDestroy skips saving it a
     * second time.
     */
    boolean isBackPressed;

    /**
     * Posted by startUserInteractionHandler and fires after two minutes. It shows a toast and
     * leaves the chat through the activity's back handling.
     */
    private Runnable chatLocked = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, R.string.chat_locked, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }
    };

    @Bind(R.id.ctv_state_bomb_menu)
    ScaleTimeView stvBombTime;

    @Bind(R.id.mIvGif)
    WaveView mIvGif;

    /**
     * The home-key broadcast only records a flag. onRestart reads that flag to decide whether the
     * unlock dialog is needed. The receiver is unregistered in onDestroy.
     */
    public void registerHomeKeyPressedReceiver() {
        homeKeyPressedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isHomeKeyPressed = intent.getBooleanExtra("ishomekeypressed", false);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(homeKeyPressedReceiver, new IntentFilter("homekeypressed"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isBackPressed) {
            saveDraftMessage();
        }
        EventBus.getDefault().unregister(this);
        unregisterFileUploadBroadcastReceiver();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(homeKeyPressedReceiver);
        screenshotDetect.onStop();
        if (chatAdapter != null) {
            chatAdapter.quit();
        }
    }

    /**
     * Writes the trimmed input to the database only when it differs from the stored draft. For
     * example, a stored "hi" and typed "hi " trim to the same text, so nothing is written. The
     * stored draft must be non-null, because equals is called on it.
     */
    private void saveDraftMessage() {
        String draft = edMessage.getText().toString().trim();
        if (!contact.getDraftMessage().equals(draft)) {
            DBContactUtils.setDraftMessage(draft, contact.getId());
            contact.setDraftMessage(draft);
        }
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.backgroundImage)
    ImageView backgroundImage;

    @Bind(R.id.tv_one_chat_connection)
    TextView tvConnection;

    @Bind(R.id.mIvBack)
    ImageView mIvBack;

    @Bind(R.id.mIvTitle)
    CustomTextView mIvTitle;

    @Bind(R.id.mIvSelfDesc)
    ImageView mIvSelfDesc;

    @Bind(R.id.mTvConnectionStatus)
    CustomTextView mTvConnectionStatus;

    @Bind(R.id.mTvTypingStatus)
    CustomTextView mTvTypingStatus;

    @Bind(R.id.mIvUserImage)
    RoundedImageView mIvUserImage;

    @Bind(R.id.scroll)
    ScrollView scrollView;

    @Bind(R.id.mRlBomb)
    RelativeLayout mRlBomb;

    @Bind(R.id.mLlCvn)
    LinearLayout mLlCvn;

    @Bind(R.id.chat_menu)
    RelativeLayout rlChatMenu;

    @Bind(R.id.mTvMessageDate)
    CustomTextView mTvMessageDate;

    @Bind(R.id.mIvEditCancel)
    ImageView mIvEditMsgCancel;

    @Bind(R.id.mIvScrollDown)
    ImageView mIvScrollDown;

    @Bind(R.id.mIvScrollDownText)
    TextView mIvScrollDownText;

    public static final int BIT_RATE = 96000;
    public static final int SAMPLING_RATE = 44100;

    @Bind(R.id.ed_message)
    EditText edMessage;

    @Bind(R.id.relplyLayout)
    LinearLayout relplyLayout;

    @Bind(R.id.editLayout)
    LinearLayout editLayout;

    @Bind(R.id.mCvReply)
    CardView mCvReply;

    @Bind(R.id.mTvReplyContactName)
    CustomTextView mTvReplyContactName;

    @Bind(R.id.mTvReplyChatMessage)
    CustomTextView mTvReplyChatMessage;

    @Bind(R.id.iv_reply_chat_media_image)
    ImageView mIvReplyChatMediaImage;

    @Bind(R.id.mIvReplyPlay)
    ImageView mIvReplyPlay;

    @Bind(R.id.mIvReplyCancel)
    ImageView mIvReplyCancel;

    @Bind(R.id.mIvReply)
    ImageView mIvReply;

    @Bind(R.id.mTvEditMessage)
    CustomTextView mTvEditMessage;

    @Bind(R.id.mIvOffTimer)
    CustomTextView mIvOffTimer;

    @Bind(R.id.mTvSetTimer)
    CustomTextView mTvSetTimer;

    @Bind(R.id.mIvCancelVoice)
    ImageButton mIvCancelVoice;

    @Bind(R.id.mTvSelectedTime)
    CustomTextView mTvSelectedTime;

    @Bind(R.id.mIvSelfDescTime)
    CustomTextView mIvSelfDescTime;

    @Bind(R.id.mSelfDescSeekBar)
    SeekBar mSelfDescSeekBar;

    @Bind(R.id.mRlVoiceRecording)
    RelativeLayout mRlVoiceRecording;

    @Bind(R.id.mIvBomb)
    ImageView mIvBomb;

    @Bind(R.id.imb_send_message)
    ImageButton imbSend;

    @Bind(R.id.imb_chat_add)
    ImageButton imb_chat_add;

    @Bind(R.id.imb_record_message)
    ImageView imbRecord;

    @Bind(R.id.mTvMessageStatus)
    CustomTextView mTvMessageStatus;

    @Bind(R.id.mRlSelfDesroy)
    RelativeLayout mRlSelfDesroy;

    @Bind(R.id.mIvSendVideo)
    ImageButton mIvSendVideo;

    @Bind(R.id.mLlCaptureImage)
    LinearLayout mLlCaptureImage;
    @Bind(R.id.mLlGallery)
    LinearLayout mLlGallery;
    @Bind(R.id.mLlLocation)
    LinearLayout mLlLocation;
    @Bind(R.id.mLlCancel)
    LinearLayout mLlCancel;

    @Bind(R.id.ivPreview)
    ImageView mIvEditPreview;

    @Bind(R.id.mLlChat)
    LinearLayout mLlChat;

    @Bind(R.id.mLlSendFiles)
    LinearLayout mLlSendFiles;

    @Bind(R.id.bottom_sheet)
    LinearLayout layoutBottomSheet;

    @OnClick({R.id.mIvCancelVoice, R.id.mIvSendVideo, R.id.mTvSetTimer, R.id.mRlBomb})
    public void clickVoiceRecord(View view) {
        if (!showSubscriptionDialog()) {
            return;
        }
        switch (view.getId()) {
            case R.id.mIvCancelVoice:
                // Cancel deletes the recording file, stops the tick timer and resets the label, so
                // the next recording starts again at 00 : 00.
                deleteRecording();
                if (voiceTimer != null)
                    voiceTimer.cancel();
                mLlChat.setVisibility(View.VISIBLE);
                mRlVoiceRecording.setVisibility(View.GONE);
                vRecording.setText("00 : 00");
                break;
            case R.id.mIvSendVideo:
                // Send stops the recorder. stopRecording sends the file only when it lasted at
                // least one whole second.
                stopRecording();
                mLlChat.setVisibility(View.VISIBLE);
                mRlVoiceRecording.setVisibility(View.GONE);
                vRecording.setText("00 : 00");
                break;
            case R.id.mTvSetTimer:
                // A progress of 0 keeps the earlier timer choice. A positive value becomes the
                // self-destruct time for later messages and is stored on the contact, in memory
                // and in the database, as the label text.
                if (mSelfDescSeekBar.getProgress() > 0) {
                    selectedTime = mSelfDescSeekBar.getProgress();
                    isSelfDescTimerEnabled = true;
                    mTvSelectedTime.setText(mIvSelfDescTime.getText().toString());
                    contact.setBombTime(mIvSelfDescTime.getText().toString());
                    DBContactUtils.setBombTime(mIvSelfDescTime.getText().toString(), contact.getId());
                }
                mRlSelfDesroy.setVisibility(View.GONE);
                break;
            case R.id.mRlBomb:
                // Toggles the timer panel. When the panel opens, the bomb icon shows on or off
                // depending on whether the seek bar is above 0.
                if (mRlSelfDesroy.getVisibility() == View.VISIBLE) {
                    mRlSelfDesroy.setVisibility(View.GONE);
                } else {
                    mRlSelfDesroy.setVisibility(View.VISIBLE);
                    if (mSelfDescSeekBar.getProgress() > 0) {
                        mIvBomb.setImageResource(R.drawable.chat_bomb);
                    } else {
                        mIvBomb.setImageResource(R.drawable.chat_bomb_off);
                    }
                }
                break;
        }
    }

    /**
     * Written by the Timer thread in startTimer and read by the UI runnable that each tick posts.
     */
    int seconds, minute;
    private Timer voiceTimer;
    /**
     * While true, outgoing text, file and location messages carry selectedTime as their
     * self-destruct time.
     */
    boolean isSelfDescTimerEnabled = false;
    private int selectedTime = 0;

    /**
     * Only bit 1 of this value is read, in onHideKeyboard. While that bit is set, every keyboard
     * hide opens the attachment sheet.
     */
    private int tasksFlags = 0;

    /**
     * Handles messages on the main looper it is created on. It holds the fragment only weakly, so
     * a pending delayed message does not keep a destroyed fragment alive. Once the reference is
     * cleared, every case does nothing.
     */
    static class TypingHandler extends Handler {
        private final WeakReference<OneChatFragment> mOneChatFragment;

        TypingHandler(OneChatFragment fragmentProfile) {
            mOneChatFragment = new WeakReference<>(fragmentProfile);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // MSG_START_TYPING arrives two seconds after a typing notice went out and allows
                // userTyping to send again.
                case MSG_START_TYPING:
                    handleTypeMessage();
                    break;
                // MSG_HIDE_TYPING arrives two seconds after the last typing or recording notice
                // from the peer, unless a newer notice re-posted it.
                case MSG_HIDE_TYPING:
                    handleHideMessage();
                    break;
                case MSG_START_VOICE:
                    handleVoiceMessage();
                    break;
                default:
                    break;
            }
        }

        private void handleTypeMessage() {
            OneChatFragment fragment = mOneChatFragment.get();
            if (fragment != null) {
                fragment.setTyping(false);
            }
        }

        private void handleHideMessage() {
            OneChatFragment fragment = mOneChatFragment.get();
            if (fragment != null) {
                fragment.hideTypingStatus();
            }
        }

        private void handleVoiceMessage() {
            OneChatFragment fragment = mOneChatFragment.get();
            if (fragment != null) {
                fragment.setVoice(false);
            }
        }
    }

    /**
     * Total messages of this conversation in the database. It is set from the first page's count
     * and then adjusted on insert and delete. The paging arithmetic in loadDataAt,
     * scrollToPosition and onLoadMore depends on it.
     */
    private long totalMessages = 0;
    /**
     * True until the first page has been shown. The first page attaches the adapter, and later
     * pages are inserted at the top of the list.
     */
    private boolean firstTimeLoad = true;
    /**
     * Page size for every database fetch. loadDataAt rounds a jump up to whole pages of 50.
     */
    private final int PAGE_SIZE = 50;
    private String _capturedMediaPath = null;

    public OneChatFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        if (bundle != null) {
            contact = (Contact) bundle.getSerializable(ContactHelper.INTENT_CONTACT_OBJECT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_one_chat, container, false);
        context = getContext();
        // Views must be bound before anything below touches them, including the first callbacks of
        // the receivers registered next.
        ButterKnife.bind(this, view);
        // Applies the contact's screenshot-block setting to the activity window right away. The
        // background lookup at the end of this method can change it again.
        secureFlag(contact.getEnableBlockScreenshot() == csmpMsgConnectionProto.StatusRequest.EnableBlockScreenShot.toInt());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // EventBus is registered before setListener starts the first page query. Results are
        // delivered with MAIN_ORDERED, which queues them behind this method, so the handlers find
        // chatAdapter already built.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerFileUploadBroadcastReceiver();
        registerFileDownloadBroadcastReceiver();
        registerMessageDeletedReceiver();
        registerHomeKeyPressedReceiver();
        // Needs the bundle from onCreate and the reply bar bound above, because sendTextMessage
        // reads the reply bar's visibility.
        checkIntentForNewMessage();
        setBackgroundImage();
        setSelfDescSeekbar();
        if (Utils.isString(contact.getCryptViserAvatar())) {
            Picasso.with(context).
                    load(contact.getCryptViserAvatar()).
                    placeholder(R.drawable.placeholder_40).
                    error(R.drawable.placeholder_40).
                    into(mIvUserImage);
        } else {
            mIvUserImage.setImageResource(R.drawable.placeholder_40);
        }
        setTitle();
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // setListener ends by calling onRvScroll, which attaches the scroll listeners and issues
        // the first page query.
        setListener();
        linearLayoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short conversation against the bottom of the screen, where
        // the newest message sits.
        linearLayoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(linearLayoutManager);
        rvMessages.setHasFixedSize(true);
        chatAdapter = new ChatAdapterFaster(rvMessages, contact, this,
                this);
        DBContactUtils.getContactCountWithUnreadMessagesAsync();
        edMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Swaps the send and record buttons with a 150 ms shrink-then-grow animation. The
                // visibility checks make the swap run only when the text changes between empty and
                // non-empty, not on every keystroke.
                if (s.length() == 0) {
                    isTyping = false;
                    if (imbSend.getVisibility() == View.VISIBLE) {
                        imbSend.animate().setDuration(150).scaleX(0f).scaleY(0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imbRecord.setVisibility(View.VISIBLE);
                                imbSend.setVisibility(View.INVISIBLE);
                                imbRecord.animate().setDuration(150).scaleX(1f).scaleY(1f).setListener(null).start();
                            }
                        }).start();
                        // The self-destruct button is offered only while the input is empty.
                        mRlBomb.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (imbRecord.getVisibility() == View.VISIBLE) {
                        imbRecord.animate().setDuration(150).scaleX(0f).scaleY(0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imbRecord.setVisibility(View.INVISIBLE);
                                imbSend.setVisibility(View.VISIBLE);
                                imbSend.animate().setDuration(150).scaleX(1f).scaleY(1f).setListener(null).start();
                            }
                        }).start();
                        mRlBomb.setVisibility(View.GONE);
                    }
                }
                // A typing notice goes out only when the text is non-empty, the contact allows
                // typing status, the peer is online and no edit is in progress. userTyping then
                // throttles how often it is sent.
                if (s.length() > 0 && contact.isEnableTyping()) {
                    if (XmppConnectionManager.getInstance().isOnline(contact)) {
                        Timber.i("userTyping");
                        if (editLayout.getVisibility() != View.VISIBLE) {
                            userTyping();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // An unsubscribed contact gets the invite panel. Otherwise a background check decides
        // whether to show the reinstall panel.
        if (contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Unsubscribed.toString())) {
            userUnsubscribedUI();
        } else {
            reinstallContact();
        }
        // Created here on the main thread, so its delayed messages run on the main looper even
        // when userVoice posts from the recording Timer thread.
        mTypingHandler = new TypingHandler(this);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
        XmppConnectionManager.getInstance().initNoConnecting();
        createSubscriptionDialog();
        detectScreenshot();
        // Rereads the contact off the main thread, clears its newly-added mark and posts the
        // stored screenshot setting, which the ManagerBlockScreenshot handler applies to the
        // window. If the contact is missing, the task ends without doing anything.
        SingleThreadExecutor.getInstance().submit(() -> {
            Contact c = DBContactUtils.getContactByAccountName(contact.getAccount());
            if (c == null) {
                return;
            }
            if (c.isAddedNewContact()) {
                DBContactUtils.setAddedNewContact(false, c.getAccount());
            }
            boolean screenshot = c.getEnableBlockScreenshot() == csmpMsgConnectionProto.StatusRequest.EnableBlockScreenShot.toInt();
            EventBus.getDefault().post(new Events.ManagerBlockScreenshot(screenshot));
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOptionMenuCreated(fragmentToolbarManager.getToolBar());
    }

    /**
     * Caches the toolbar items so later state changes can retitle or enable them. Calls, the
     * blockchain lookup and the overflow menu are enabled only while the contact's chat flag is
     * set, which is the same flag isLockChat toggles.
     */
    private void setOptionMenuCreated(FragmentToolbar toolbar) {
        /* Contact menu */
        {
            this.menuItemSilent = toolbar.getMenuItem(R.id.mTvSilence);
            if (contact.isSilent()) {
                menuItemSilent.setTitle(R.string.Unmute);
            } else {
                menuItemSilent.setTitle(R.string.Mute);
            }
            this.menuItemLock = toolbar.getMenuItem(R.id.mTvLock);
            changeLockedValue();
            this.menuItemHide = toolbar.getMenuItem(R.id.mTvHide);
            setHideMenuTitle(menuItemHide);
            this.blockchainTransaction = toolbar.getMenuItem(R.id.blockchainTransaction);
            this.blockchainTransaction.setEnabled(contact.isCryptViserChats());
            this.start_call = toolbar.getMenuItem(R.id.start_call);
            this.start_call.setEnabled(contact.isCryptViserChats());
            this.menuItem = toolbar.getMenuItem(R.id.menu);
            this.menuItem.setEnabled(contact.isCryptViserChats());
        }
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        final FragmentToolbar toolbar = new FragmentToolbar.Builder()
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.chat_window_toolbar)
                .setHomeAsUpIndicator(-1)
                .setNavigationOnClickListener(null)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();
        Timber.d(TAG + "menuBuilder: " + toolbar);
        return toolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Timber.d(TAG + "onMenuItemClick: " + menuItem);
        switch (menuItem.getItemId()) {
            case R.id.start_call:
                /* start call */
                if (showSubscriptionDialog()) {
                    if (!Reg.CALLING) {
                        Timber.d("checkAppPermission" + context);
                        ((MyBaseActivity) getActivity()).checkAppPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 4, (requestCode, permissionGranted) -> {
                            Timber.d("permissionGranted");
                            if (permissionGranted) {
                                onStartCall();
                            } else {
                                Toast.makeText(context, R.string.permission_audio_record, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(context, R.string.already_in_call, Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return true;
            case R.id.menu:
                return true;
            case R.id.start_video_call: {
                onClickVideoCall();
                return true;
            }
            case R.id.mTvLock:
                onClickLock();
                return true;
            case R.id.mTvFiles:
                onClickFiles();
                return true;
            case R.id.mTvHide:
                onClickHide();
                return true;
            case R.id.mTvHelp:
                onClickHelp();
                return true;
            case R.id.mTvSilence:
                onClickMute();
                return true;
            case R.id.mTvGallery:
                onClickGallery(0, "");
                return true;
            case R.id.mTvPrivacy:
                onClickPrivacy();
                return true;
            case R.id.mChatSound:
                onMenuItemSetRingtone();
                break;
            case R.id.mChatBackground:
                onMenuItemChatBackground();
                break;
            case R.id.blockchainTransaction:
                // Shows a progress view. The GetAccountPublicKeyInfoEvent handler hides it and
                // shows the result dialog.
                initProgressView();
                BlockchainClient.getInstance().getAccountPublicKeyInfoAsync(contact.getCryptViserUserName());
                return true;
            case R.id.mSettings:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Looks for an outgoing-contact record for this account off the main thread. Finding one posts
     * ContactReinstallApp(true), which shows the reinstall panel. Otherwise false is posted, which
     * can re-enable input for a subscribed contact.
     */
    private void reinstallContact() {
        SingleThreadExecutor.getInstance().submit(() -> {
            OutgoingContact c = DBOutgoingUtils.getContactByCrypviserName(contact.getAccount());
            boolean isReinstall = false;
            if (contact != null && c != null) {
                isReinstall = true;
            }
            EventBus.getDefault().post(new Events.ContactReinstallApp(isReinstall));
        });
    }

    /**
     * Register message upload broadcaster receiver
     */
    private void registerFileUploadBroadcastReceiver() {
        // The action name is this contact's full name plus "_upload", the same action that
        // startFileDownloadOrUpload and sendFileMessage set on their MediaModel. Only this
        // conversation's upload progress arrives here.
        IntentFilter intentFilter = new IntentFilter(contact.getCryptViserFullName() + "_upload");
        _fileUploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String messageId = intent.getStringExtra("upload_message_id");
                // Progress for a message that is not loaded in the list is dropped.
                Message message = messageIdMap.get(messageId);
                if (null == message) {
                    return;
                }
                List<Object> listIntegers = new ArrayList<>();
                String fileName = intent.getStringExtra("upload_file_name");
                int percentage = intent.getIntExtra("upload_file_percentage", 0);
                int fileTransferStatus = intent.getIntExtra("upload_file_status", 0);
                Timber.d("upload onReceive v = " + fileName + " percentage = " + percentage + ", status: " + fileTransferStatus);
                // Payload for a partial rebind: tag 0, percentage, status and message id.
                // Elsewhere this class tags delete countdowns 1, delivery changes 2 and played
                // marks 3.
                listIntegers.add(Integer.valueOf(0));
                listIntegers.add(new Integer(percentage));
                listIntegers.add(new Integer(fileTransferStatus));
                listIntegers.add(new String(messageId));
                // The Message is updated in place, so the stored object already carries the new
                // progress when its row is rebound.
                message.setLoadSendFilePercent(percentage);
                message.setFileTransferStatus(fileTransferStatus);
                int index = listAllMessages.indexOf(message);
                if (-1 != index) {
                    listAllMessages.set(index, message);
                    chatAdapter.notifyItemChanged(index, listIntegers);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(_fileUploadReceiver, intentFilter);
    }

    private void registerFileDownloadBroadcastReceiver() {
        // Mirrors the upload receiver with the "_download" suffix. A message that is not in
        // messageIdMap is still logged, but nothing is redrawn.
        IntentFilter intentFilter = new IntentFilter(contact.getCryptViserFullName() + "_download");
        _fileDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<Object> listIntegers = new ArrayList<>();
                String fileName = intent.getStringExtra("download_file_name");
                String messageID = intent.getStringExtra("download_message_id");
                int percentage = intent.getIntExtra("download_file_percentage", 0);
                int fileDownloadStatus = intent.getIntExtra("download_file_status", 0);
                listIntegers.add(Integer.valueOf(0));
                listIntegers.add(new Integer(percentage));
                listIntegers.add(new Integer(fileDownloadStatus));
                listIntegers.add(new String(messageID));
                Message message = messageIdMap.get(messageID);
                if (message != null) {
                    message.setLoadSendFilePercent(percentage);
                    message.setFileTransferStatus(fileDownloadStatus);
                    int index = listAllMessages.indexOf(message);
                    if (-1 != index) {
                        listAllMessages.set(index, message);
                        chatAdapter.notifyItemChanged(index, listIntegers);
                    }
                }
                Timber.d("download onReceive v = " + fileName + " percentage = " + percentage);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(_fileDownloadReceiver, intentFilter);
    }

    private void registerMessageDeletedReceiver() {
        IntentFilter intentFilter = new IntentFilter("delete_message");
        _messageDeleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All conversations share the delete action, so broadcasts for other contacts are
                // filtered out by contact_id.
                if (contact == null || !contact.getId().equals(intent.getStringExtra("contact_id"))) {
                    return;
                }
                String messageID = intent.getStringExtra("delete_message_id");
                boolean messageDeleteSuccess = intent.getBooleanExtra("message_deleted", false);
                int elapseTime = intent.getIntExtra("delete_message_elapse_time", -1);
                Timber.d("MyFixedRateTimerTask elapsedTime =  " + elapseTime);
                Message message = messageIdMap.get(messageID);
                if (message != null) {
                    int index = listAllMessages.indexOf(message);
                    if (-1 != index) {
                        Timber.d("MyFixedRateTimerTask holder pos =  " + index);
                        // Only a deletion that has not happened yet and has a known remaining time
                        // redraws the row, with tag 1, the remaining time and the id. A successful
                        // deletion, or a missing time of -1, changes nothing here.
                        if (!messageDeleteSuccess && -1 != elapseTime) {
                            List<Object> listObjects = new ArrayList<>();
                            listObjects.add(Integer.valueOf(1));
                            listObjects.add((Integer) elapseTime);
                            listObjects.add(messageID);
                            chatAdapter.notifyItemChanged(index, listObjects);
                            Timber.d("MyFixedRateTimerTask = " + System.currentTimeMillis());
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(_messageDeleteReceiver, intentFilter);
    }

    private void unregisterFileUploadBroadcastReceiver() {
        // Releases the upload, download and delete receivers and nulls each one, so a second call
        // does nothing.
        if (_fileUploadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_fileUploadReceiver);
            _fileUploadReceiver = null;
        }
        if (_fileDownloadReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_fileDownloadReceiver);
            _fileDownloadReceiver = null;
        }

        if (_messageDeleteReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(_messageDeleteReceiver);
            _messageDeleteReceiver = null;
        }
    }

    private void setBackgroundImage() {
        // Resolves the contact's stored background index to a drawable through the shared helper.
        // An index of 0 takes the first branch but makes the same call with 0.
        scrollView.setEnabled(false);
        if (contact != null) {
            if (contact.getBackgroundImage() == 0) {
                int imageId = com.mimero.crypviser.cvuicommon.Utils.getBackgroundImage(0);
                backgroundImage.setImageResource(imageId);
            } else {
                int imageId = com.mimero.crypviser.cvuicommon.Utils.getBackgroundImage(contact.getBackgroundImage());
                backgroundImage.setImageResource(imageId);
            }
        }
    }

    private void detectScreenshot() {
        screenshotDetect = new ScreenshotDetect(context, getActivity().getContentResolver(), this);
    }

    @Override
    public void onScreenshotDetected(String path) {
        SingleThreadExecutor.getInstance().submit(() -> {
            Contact c = DBContactUtils.getContactByAccountName(contact.getAccount());
            if (c.getEnableScreenshot() == csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt()) {
                XMPPChatManager.getInstance().sendRequestWithPushAlert(c.getAccount(), csmpMsgConnectionProto.StatusRequest.DidScreenShot.toInt(), null, false, true, true);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ChatWallpaperChangeEvent event) {
        // Only wallpaper changes for this contact are applied.
        if (contact.getId().equals(event.contactId)) {
            int imageId = com.mimero.crypviser.cvuicommon.Utils.getBackgroundImage(event.imageId);
            backgroundImage.setImageResource(imageId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactGetEvent event) {
        // Replaces the cached contact and reapplies its screenshot blocking to the window.
        contact = event.contact;
        secureFlag(contact.getEnableBlockScreenshot() == csmpMsgConnectionProto.StatusRequest.EnableBlockScreenShot.toInt());
    }

    private Dialog subscriptionAlertDialog;

    private void createSubscriptionDialog() {
        // Builds the expired-subscription dialog once. If no inflater is available, the field
        // stays null and showSubscriptionDialog lets every action through.
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null) {
            return;
        }
        subscriptionAlertDialog = new Dialog(context);
        subscriptionAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionAlertDialog.setCancelable(true);
        subscriptionAlertDialog.setCanceledOnTouchOutside(true);
        View v = layoutInflater.inflate(R.layout.dialog_subscription_alert, null, false);
        subscriptionAlertDialog.setContentView(v);
        Objects.requireNonNull(subscriptionAlertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button btnGoToPlans = (Button) subscriptionAlertDialog.findViewById(R.id.go_to_plans);
        btnGoToPlans.setOnClickListener(v1 -> {
            Intent intent = new Intent(context, SubscriptionActivity.class);
            startActivity(intent);
            subscriptionAlertDialog.dismiss();
        });
    }

    /**
     * Shows the expired subscription notice when the account has expired.
     *
     * @return false when the notice was shown, true otherwise
     */
    private boolean showSubscriptionDialog() {
        // An action is blocked only when all three hold: the fragment is visible, the dialog
        // exists and the account has expired. A fragment that is not visible therefore never
        // blocks an action.
        if (isVisible() && subscriptionAlertDialog != null && Utils.isAccountExpired()) {
            subscriptionAlertDialog.show();
        } else {
            Timber.e("subscriptionAlertDialog cannot show dialog..is your Activity running?");
            return true;
        }
        return false;
    }

    private void createRequestConfirmationCall(Message message) {
        // Handles a call-back from a call entry. It asks for camera and microphone for a missed
        // video call, or the microphone alone otherwise, and then shows a yes/no dialog.
        String[] permission;
        int permissionMessage;
        if (message.isMissedVideoCall()) {
            permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            permissionMessage = 12;
            getString(R.string.permission_video_call);
        } else {
            permission = new String[]{Manifest.permission.RECORD_AUDIO};
            permissionMessage = 4;
            getString(R.string.permission_audio_record);
        }
        ((MyBaseActivity) getActivity()).checkAppPermission(permission, permissionMessage, (requestCode, permissionGranted) -> {
            if (permissionGranted) {
                int layout = R.layout.custom_alert_dialog_with_ok;
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View alertLayout = inflater.inflate(layout, null, false);
                builder.setView(alertLayout);
                ImageView mIvAlertLogo = (ImageView) alertLayout.findViewById(R.id.mIvAlertLogo);
                CustomTextView mTvAlertTitle = (CustomTextView) alertLayout.findViewById(R.id.mTvAlertTitle);
                ImageView mIvAlertCancel = (ImageView) alertLayout.findViewById(R.id.mIvAlertCancel);
                CustomTextView mTvAlertMessage = (CustomTextView) alertLayout.findViewById(R.id.mTvAlertMessage);
                Button btnAlertOk = (Button) alertLayout.findViewById(R.id.btnAlertOk);
                Button btnAlertNo = (Button) alertLayout.findViewById(R.id.btnAlertNo);
                btnAlertNo.setVisibility(View.VISIBLE);
                // The display name is the first name plus the last name. For example, "Ann" and
                // "Lee" give "Ann Lee", a last name alone gives " Lee", and when both are empty
                // the user name is used.
                String displayName = "";
                if (!TextUtils.isEmpty(contact.getCryptViserFirstName())) {
                    displayName = contact.getCryptViserFirstName();
                }
                if (!TextUtils.isEmpty(contact.getCryptViserLastName())) {
                    displayName += " " + contact.getCryptViserLastName();
                }
                if (TextUtils.isEmpty(displayName)) {
                    displayName = contact.getCryptViserUserName();
                }
                String startCallText = getActivity().getBaseContext().getResources().getString(R.string.dialog_request_confirmation_call_text);
                mIvAlertLogo.setImageResource(R.drawable.menu_calls);
                mTvAlertMessage.setText(startCallText.replaceAll("%s", displayName));
                mTvAlertTitle.setText(R.string.secure_call);
                btnAlertOk.setText(R.string.yes);
                final AlertDialog dialog = builder.create();
                btnAlertOk.setOnClickListener(v1 -> {

                    // On yes, the contact is reloaded by the message's correspondent off the main
                    // thread. The call and the call screen start only if that contact exists, and
                    // the call type follows isMissedVideoCall.
                    SingleThreadExecutor.getInstance().submit(() -> {
                        Contact contact = DBContactUtils.getContactByAccountName(message.getCorespondentCrypviserUser());
                        if (contact != null) {
                            XMPPChatManager.getInstance().getLinPhoneManager().call(null, contact, contact.getCryptViserFullName(), message.isMissedVideoCall());
                            Intent intent = new Intent(context, ExternalCallActivity.class);
                            intent.putExtra("state", message.isMissedVideoCall() ? "video" : "audio");
                            intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                            context.startActivity(intent);
                        }
                    });
                    dialog.cancel();
                });
                btnAlertNo.setOnClickListener(v1 -> dialog.cancel());
                mIvAlertCancel.setOnClickListener(v1 -> dialog.cancel());
                dialog.show();
            }
        });
    }

    /**
     * Event handler for a message inserted into the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageInsertEvent messageInsertEvent) {
        if (messageInsertEvent.result == DBConstants.DBOperationResult.SUCCESS) {
            Timber.d("MessageInsertEvent message.getId() = " + messageInsertEvent.message.getId());
            // Inserts for other correspondents are ignored.
            if (contact.getId().equals(messageInsertEvent.message.getCorespondentId())) {
                // only my own messages that are not edits are kept as recent (editable) messages
                if (messageInsertEvent.message.isMine() && (messageInsertEvent.message.getMessageAttribute() & CVConstants.MSG_ATTRIBUTE_EDIT) != CVConstants.MSG_ATTRIBUTE_EDIT) {
                    // Dequeuing before the enqueue keeps the three newest of the user's own
                    // messages. For example, with A, B and C held, inserting D drops A.
                    if (circularQueue.isFull()) {
                        circularQueue.dequeue();
                    }
                    circularQueue.enqueue(messageInsertEvent.message);
                }
                // The scroll listener must be given the new total, or it would compute load
                // offsets against the old count.
                totalMessages += 1;
                scrollListener.setTotalItems(totalMessages);
                // oldSize lets setDateFlag append exactly one flag, for the new last row, which
                // keeps listShowDate aligned with the list.
                int oldSize = listAllMessages.size();
                listAllMessages.add(messageInsertEvent.message);
                chatAdapter.addNewMessage(messageInsertEvent);
                chatAdapter.notifyItemInserted(listAllMessages.size() - 1);
                listRowIds.add(messageInsertEvent.message.getRowId());
                replyIdHashMap.put(messageInsertEvent.message.getIdMessageProto(), messageInsertEvent.message);
                messageIdMap.put(messageInsertEvent.message.getId(), messageInsertEvent.message);
                setDateFlag(oldSize);
                // Jumps to the end unless the scroll-down button is showing, which means the user
                // is reading older messages.
                if (mIvScrollDown.getVisibility() != View.VISIBLE) {
                    rvMessages.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
                if (!messageInsertEvent.message.isMine()) {
                    boolean isAtBottom = false;
                    int totalItemsLoaded = linearLayoutManager.getItemCount();
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // The list counts as at the bottom when the last visible row is within two of
                    // the row count. For example, with 30 rows after the insert and row 28
                    // visible, 28 + 2 >= 30. Otherwise the unread badge goes up and the message is
                    // remembered for a later delivery report.
                    if (lastVisibleItem + 2 >= totalItemsLoaded) {
                        isAtBottom = true;
                    }
                    if (totalItemsLoaded > 0 && isAtBottom) {
                        mIvScrollDown.setVisibility(View.GONE);
                        unreadMessageCount = 0;
                        unreadMessageIdMap.clear();
                        mIvScrollDownText.setVisibility(View.GONE);
                    } else {
                        mIvScrollDown.setVisibility(View.VISIBLE);
                        mIvScrollDownText.setVisibility(View.VISIBLE);
                        unreadMessageCount += 1;
                        unreadMessageIdMap.put(messageInsertEvent.message.getId(), messageInsertEvent.message);
                        mIvScrollDownText.setText("" + unreadMessageCount);
                    }
                } else {
                    // The user's own messages always scroll the list to the end.
                    rvMessages.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        } else {
            Timber.d("MessageInsertEvent FAILURE");
        }
    }

    /**
     * Computes date-header flags for rows from oldSize to the end, inserting at index i, so
     * listShowDate must already hold exactly oldSize flags. Row 0 always gets a header. For
     * example, rows at 23:50 one day and 00:10 the next both get true, and a third row from that
     * same morning gets false.
     */
    private void setDateFlag(int oldSize) {
        for (int i = oldSize, size = listAllMessages.size(); i < size; i++) {
            Message message = listAllMessages.get(i);
            Message tmpMessage = null;
            if (i > 0) {
                tmpMessage = listAllMessages.get(i - 1);
            }
            if (i == 0 || (tmpMessage != null && !checkIfSameDate(message.getTimestamp(), tmpMessage.getTimestamp()))) {
                listShowDate.add(i, true);
            } else {
                listShowDate.add(i, false);
            }
        }
    }

    /**
     * Event handler for a message updated in the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageUpdateEvent messageUpdateEvent) {
        Timber.d("MessageUpdateEvent contact.getId() = " + contact.getId());
        Timber.d("MessageUpdateEvent message.getCorespondentId() = " + messageUpdateEvent.message.getCorespondentId());
        if (contact.getId().equals(messageUpdateEvent.message.getCorespondentId())) {
            // Finds the updated message and every loaded reply that quotes it, both by protocol
            // id.
            List<Integer> replyMsgIndexArray = new ArrayList<>();
            int msgIndex = getIndex(messageUpdateEvent);
            replyMsgIndexArray = getReplyMsgIndex(messageUpdateEvent, replyMsgIndexArray);
            if (-1 != msgIndex) {
                Message message = listAllMessages.get(msgIndex);
                replyIdHashMap.remove(message);
                messageIdMap.remove(message);
                // Swaps in the new Message object and indexes it again. The put calls overwrite
                // the old entries stored under the same ids.
                listAllMessages.set(msgIndex, messageUpdateEvent.message);
                Timber.d("old idMessageProto: " + messageUpdateEvent.message.getIdMessageProto() + ", new idMessageProto:" + messageUpdateEvent.message.getIdMessageProto());
                replyIdHashMap.put(messageUpdateEvent.message.getIdMessageProto(), messageUpdateEvent.message);
                messageIdMap.put(messageUpdateEvent.message.getId(), messageUpdateEvent.message);
                chatAdapter.notifyItemChanged(msgIndex);
            }
            // The original embedded in each reply gets the new text and media type, so quoted
            // previews follow an edit.
            if (!replyMsgIndexArray.isEmpty()) {
                for (int i = 0; i < replyMsgIndexArray.size(); i++) {
                    Message msg = listAllMessages.get(replyMsgIndexArray.get(i));
                    replyIdHashMap.remove(msg);
                    messageIdMap.remove(msg);
                    msg.getOriginalMessage().setMessageText(messageUpdateEvent.message.getMessageText());
                    msg.getOriginalMessage().setMediaType(messageUpdateEvent.message.getMediaType());
                    listAllMessages.set(replyMsgIndexArray.get(i), msg);
                    long messageProtoId = msg.getIdMessageProto();
                    replyIdHashMap.put(messageProtoId, msg);
                    String messageId = msg.getId();
                    messageIdMap.put(messageId, msg);
                    chatAdapter.notifyItemChanged(replyMsgIndexArray.get(i));
                }
            }
        }
    }

    /**
     * Linear search by protocol id. Returns -1 when the message is not loaded.
     */
    private int getIndex(DBMessageUtils.MessageUpdateEvent messageUpdateEvent) {
        int size = listAllMessages.size();
        for (int i = 0; i < size; i++) {
            if (listAllMessages.get(i).getIdMessageProto().equals(messageUpdateEvent.message.getIdMessageProto())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds to the list passed in the index of each loaded message whose reply id equals the
     * updated message's protocol id, and returns that same list. Null reply ids are skipped.
     */
    private List<Integer> getReplyMsgIndex(DBMessageUtils.MessageUpdateEvent messageUpdateEvent, List<Integer> replyMsgIndexArray) {
        for (int i = 0; i < listAllMessages.size(); i++) {
            Long replyId = listAllMessages.get(i).getMessageReplyId();
            if (replyId != null && replyId.equals(messageUpdateEvent.message.getIdMessageProto())) {
                replyMsgIndexArray.add(i);
            }
        }
        return replyMsgIndexArray;
    }

    /**
     * Event handler for a finished message file download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageFileDownloadedEvent messageEvent) {
        // Replaces the loaded Message with the event's copy, marked as downloaded, so its row
        // redraws with the local file.
        Timber.d("MessageFileDownloadedEvent message ID = " + messageEvent.message.getId());
        Message message = messageIdMap.get(messageEvent.message.getId());
        Timber.d("MessageFileDownloadedEvent message = " + message);
        if (message != null) {
            int position = listAllMessages.indexOf(message);
            Message msgObj = messageEvent.message;
            msgObj.setFileDownloaded(true);
            listAllMessages.set(position, msgObj);
            messageIdMap.remove(message);
            messageIdMap.put(messageEvent.message.getId(), msgObj);
            chatAdapter.notifyItemChanged(position);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageStatusEvent messageEvent) {
        Timber.d(" =======================MessageStatusEvent message ID = " + messageEvent.messageID + " deliveryType =" + messageEvent.deliveryType);
        // A result value of 0 is taken as success. The delivery state is written onto the loaded
        // object, and the redraw, with tag 2, is posted to the RecyclerView so it runs on a later
        // main-loop pass rather than inside the event dispatch.
        if (messageEvent.result.getValue() == 0) {
            Message message = messageIdMap.get(messageEvent.messageID);
            Timber.d(" =======================MessageStatusEvent message ID = " + messageEvent.messageID + " message =" + message);
            if (message != null) {
                int position = listAllMessages.indexOf(message);
                Timber.d(" =======================MessageStatusEvent message ID = " + messageEvent.messageID + " index =" + position);
                Message msgObj = message;
                msgObj.setDelivery(messageEvent.deliveryType);
                listAllMessages.set(position, msgObj);
                if (-1 != position) {
                    List<Object> listObjects = new ArrayList<>();
                    listObjects.add(Integer.valueOf(2));
                    listObjects.add((Integer) messageEvent.deliveryType);
                    final int pos = position;
                    rvMessages.post(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyItemChanged(pos, listObjects);
                        }
                    });
                }
            }
        }
    }

    /**
     * Event handler for a message marked as played in the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessagePlayedEvent messageEvent) {
        Timber.d("MessagePlayedEvent message ID = " + messageEvent.messageID);
        // Marks the audio message as played and rebinds its row with tag 3 alone.
        if (messageEvent.result.getValue() == 0) {
            Message message = messageIdMap.get(messageEvent.messageID);
            if (message != null) {
                int position = listAllMessages.indexOf(message);
                Message msgObj = message;
                msgObj.setFileIsPlayed(true);
                listAllMessages.set(position, msgObj);
                if (-1 != position) {
                    List<Object> listObjects = new ArrayList<>();
                    listObjects.add(Integer.valueOf(3));
                    chatAdapter.notifyItemChanged(position, listObjects);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageDeleteEvent messageEvent) {
        Timber.e("MessageDeleteEvent: " + messageEvent.messageId);
        // Removes one message from every parallel structure at the same position, so the indices
        // stay aligned. If the message was counted in the unread badge, it is removed from there
        // too.
        if (messageEvent.result.getValue() == 0) {
            Message message = messageIdMap.get(messageEvent.messageId);
            int position = listAllMessages.indexOf(message);
            if (-1 != position) {
                totalMessages -= 1;
                scrollListener.setTotalItems(totalMessages);
                messageIdMap.remove(message.getId());
                listAllMessages.remove(position);
                listShowDate.remove(position);
                // getRowId's value is boxed to a Long, so this resolves to List.remove(Object):
                // the row id is removed by value, not used as an index.
                listRowIds.remove(message.getRowId());
                chatAdapter.notifyItemRemoved(position);
                if (unreadMessageCount > 0) {
                    if (unreadMessageIdMap.containsKey(messageEvent.messageId)) {
                        unreadMessageCount = unreadMessageCount - 1;
                        unreadMessageIdMap.remove(messageEvent.messageId);
                        mIvScrollDownText.setText("" + unreadMessageCount);
                        if (unreadMessageCount > 0) {
                            mIvScrollDownText.setVisibility(View.VISIBLE);
                        } else {
                            mIvScrollDownText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageListDeleteEvent messageEvent) {
        Timber.e("MessageListDeleteEvent: " + messageEvent.messageIDList);
        if (messageEvent.result.getValue() == 0) {
            List<Message> deletedMessageList = new ArrayList<>();
            // Requests the three newest own messages again, which is the capacity of
            // circularQueue, because deletions can remove entries that the edit check relies on.
            DBMessageUtils.getRecentMessagesByCorrespondentID(contact.getId(), 3);
            // minPos and maxPos track the span of loaded positions being removed. Both are
            // computed before any removal takes place.
            int minPos = Integer.MAX_VALUE;
            int maxPos = -1;
            for (int i = 0; i < messageEvent.messageIDList.size(); i++) {
                Message message = messageIdMap.get(messageEvent.messageIDList.get(i));
                // With bothSide set, a delete request goes to the peer for every id whose message
                // is loaded here.
                if (messageEvent.bothSide && message != null) {
                    if (!XMPPChatManager.getInstance().sendRequest(contact.getAccount(), csmpMsgConnectionProto.StatusRequest.DeleteMessage.toInt(), message.getIdMessageProto(), true, true, true)) {
                        Timber.i("xmpp sendRequest error");
                    }
                }
                // An id that is not loaded gives -1 here and only takes part in the peer request
                // above.
                int position = listAllMessages.indexOf(message);
                if (-1 != position) {
                    deletedMessageList.add(message);
                    messageIdMap.remove(message.getId());
                    if (position < minPos) {
                        minPos = position;
                    }
                    if (position > maxPos) {
                        maxPos = position;
                    }
                }
            }
            // Each date flag is removed at its message's current index before the message itself
            // is removed, so both lists stay aligned while positions shift.
            for (int i = 0; i < deletedMessageList.size(); i++) {
                listShowDate.remove(listAllMessages.indexOf(deletedMessageList.get(i)));
                listAllMessages.remove(deletedMessageList.get(i));
                listRowIds.remove(deletedMessageList.get(i).getRowId());
            }
            totalMessages -= deletedMessageList.size();
            scrollListener.setTotalItems(totalMessages);
            if (minPos != Integer.MAX_VALUE) {
                // A contiguous span uses a range removal. For example, positions 4, 5 and 6 give 6
                // - 4 + 1 = 3, which matches three deleted rows. Positions 4 and 6 give 3 against
                // 2 deleted rows, so the whole list is redrawn instead.
                if (maxPos - minPos + 1 == deletedMessageList.size()) {
                    chatAdapter.notifyItemRangeRemoved(minPos, maxPos - minPos + 1);
                } else {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void on(DBMessageUtils.RecentMessageGetEvent messageEvent) {
        Timber.d("RecentMessageGetEvent ++");
        if (DBConstants.DBOperationResult.SUCCESS == messageEvent.result) {
            circularQueue = messageEvent.recentQueue;
        }
        Timber.d("RecentMessageGetEvent --");
    }

    /**
     * RecyclerView rejects notifyDataSetChanged while it is computing layout, so the runnable
     * posts itself again until layout has finished and then notifies once.
     */
    private void postAndNotifyAdapter(final Handler handler, final RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    postAndNotifyAdapter(handler, recyclerView, adapter);
                }
            }
        });
    }

    private void setUserOnlineStatus() {
        // Sets the status dot and status text from the cached contact. The UserStatusRefresh
        // handler does the same from a live event.
        boolean isOnline = contact.isOnline();
        user_status.setImageResource(isOnline ? R.drawable.stat_online : R.drawable.stat_nodisturb);
        if (isOnline) {
            mTvTypingStatus.setText(R.string.online);
        } else {
            mTvTypingStatus.setText(R.string.offline);
        }
    }

    @Bind(R.id.user_status)
    ImageView user_status;

    private void userTyping() {
        // Sends at most one typing notice every two seconds. The first keystroke sends a notice
        // and sets isTyping, and MSG_START_TYPING clears the flag two seconds later. Removing any
        // pending message first keeps only one queued.
        if (!isTyping) {
            isTyping = true;
            XMPPChatManager.getInstance().sendRequest(contact.getAccount(), csmpMsgConnectionProto.StatusRequest.Type.toInt(), null, false, false, false);
            mTypingHandler.removeMessages(MSG_START_TYPING);
            mTypingHandler.sendEmptyMessageDelayed(MSG_START_TYPING, TimeUnit.SECONDS.toMillis(2));
        }
    }

    final void userVoice() {
        // The same two-second throttle applied to the recording notice. It is called once a second
        // from the recording timer, so the notice repeats while recording, but no more often than
        // the handler clears the flag.
        if (!isVoice) {
            isVoice = true;
            XMPPChatManager.getInstance().sendRequest(contact.getAccount(), csmpMsgConnectionProto.StatusRequest.VoiceMessage.toInt(), null, false, false, false);
            mTypingHandler.removeMessages(MSG_START_VOICE);
            mTypingHandler.sendEmptyMessageDelayed(MSG_START_VOICE, TimeUnit.SECONDS.toMillis(2));
        }
    }

    public void setTyping(boolean typing) {
        isTyping = typing;
    }

    public void setVoice(boolean typing) {
        isVoice = typing;
    }

    public void hideTypingStatus() {
        // Hides the status line and resets its text to online or offline, ready for the next time
        // it is shown.
        mTvTypingStatus.setVisibility(View.GONE);
        if (contact.isOnline()) {
            mTvTypingStatus.setText(R.string.online);
        } else {
            mTvTypingStatus.setText(R.string.offline);
        }
    }

    public void showTypingStatus() {
        mTvTypingStatus.setVisibility(View.VISIBLE);
        mTvTypingStatus.setText(R.string.typing);
    }

    public void showVoiceStatus() {
        mTvTypingStatus.setVisibility(View.VISIBLE);
        mTvTypingStatus.setText(R.string.recording);
    }

    private void checkIntentForNewMessage() {
        // If INTENT_CALL_DISCONNECT_MSG_INFO holds text, it is sent as a message as soon as the
        // view is built.
        String msg = bundle.getString(INTENT_CALL_DISCONNECT_MSG_INFO);
        if (!TextUtils.isEmpty(msg)) {
            sendTextMessage(msg);
        }
    }

    private void initProgressView() {
        // Creates a new ProgressView on every call. hideProgressView hides and destroys only the
        // latest one.
        _progressView = new ProgressView(context);
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.loading);
        _progressView.show();
    }

    private void hideProgressView() {
        if (_progressView != null) {
            _progressView.hide();
            _progressView.destroy();
        }
    }

    @Bind(R.id.chatStatusUnsubscribed)
    RelativeLayout chatStatusUnsubscribed;
    @Bind(R.id.chatStatusReinstall)
    RelativeLayout chatStatusReinstall;
    @Bind(R.id.chatStatusEmpty)
    RelativeLayout chatStatusEmpty;
    @Bind(R.id.chatStatusUnsubscribedBtnHistory)
    Button chatStatusUnsubscribedBtnHistory;
    @Bind(R.id.chatStatusReinstallBtnHistory)
    Button chatStatusReinstallBtnHistory;
    @Bind(R.id.chatStatusUnsubscribedBtnInvite)
    Button chatStatusUnsubscribedBtnInvite;
    @Bind(R.id.chatStatusUnsubscribedTextWait)
    CustomTextView chatStatusUnsubscribedTextWait;

    private void userUnsubscribedUI() {
        // Clears the input and shows the unsubscribed panel. The invite button and the wait text
        // both start hidden, and a CheckOutgoingRequest event later shows one of them.
        // isLockChat(false) disables input.
        edMessage.getText().clear();
        chatStatusUnsubscribed.setVisibility(View.VISIBLE);
        chatStatusUnsubscribedBtnInvite.setVisibility(View.GONE);
        chatStatusUnsubscribedTextWait.setVisibility(View.GONE);
        DBOutgoingUtils.checkOutgoingRequest(contact.getAccount());
        // The history button hides the panel only when there are messages to show. Otherwise it
        // shows a toast.
        chatStatusUnsubscribedBtnHistory.setOnClickListener(v -> {
            if (chatAdapter.getItemCount() > 0) {
                chatStatusUnsubscribed.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, R.string.chat_list_empty_toast, Toast.LENGTH_SHORT).show();
            }
        });
        // Sends an invite and switches the panel to its waiting text.
        chatStatusUnsubscribedBtnInvite.setOnClickListener(v -> {
            XMPPChatManager.getInstance().inviteForChat(ABCProtocol.getUser(contact.getAccount()), null);
            chatStatusUnsubscribedBtnInvite.setVisibility(View.GONE);
            chatStatusUnsubscribedTextWait.setVisibility(View.VISIBLE);
        });
        isLockChat(false);
    }

    private void userReinstallUI() {
        // Shows the reinstall panel and disables input. Its history button behaves like the one on
        // the unsubscribed panel.
        chatStatusReinstall.setVisibility(View.VISIBLE);
        chatStatusReinstallBtnHistory.setOnClickListener(v -> {
            if (chatAdapter.getItemCount() > 0) {
                chatStatusReinstall.setVisibility(View.GONE);
            } else {
                Toast.makeText(context, R.string.chat_list_empty_toast, Toast.LENGTH_SHORT).show();
            }
        });
        isLockChat(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.CheckOutgoingRequest unsubscribed) {
        // When isCheck is true, the wait text is shown instead of the invite button.
        if (unsubscribed.isCheck) {
            chatStatusUnsubscribedBtnInvite.setVisibility(View.GONE);
            chatStatusUnsubscribedTextWait.setVisibility(View.VISIBLE);
        } else {
            chatStatusUnsubscribedBtnInvite.setVisibility(View.VISIBLE);
            chatStatusUnsubscribedTextWait.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.UserStatusRefresh userStatusRefresh) {
        // Applies only to this contact. A false or null isOnline shows offline.
        if (contact != null && contact.getAccount().equals(userStatusRefresh.contactLogin)) {
            boolean isOnline = false;
            if (userStatusRefresh.isOnline == Boolean.TRUE) {
                isOnline = true;
            }
            user_status.setImageResource(isOnline ? R.drawable.stat_online : R.drawable.stat_nodisturb);
            if (isOnline) {
                mTvTypingStatus.setText(R.string.online);
            } else {
                mTvTypingStatus.setText(R.string.offline);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.isUnsubscribed unsubscribed) {
        // Keeps the cached presence in step with the event. Subscribing again hides the panel and
        // re-enables input.
        if (unsubscribed.userLogin.equals(contact.getAccount())) {
            if (unsubscribed.is) {
                contact.setPresence(XmppConnectionManager.USER_INVITATIONS_STATUS.Unsubscribed.toString());
                userUnsubscribedUI();
            } else {
                contact.setPresence(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString());
                chatStatusUnsubscribed.setVisibility(View.GONE);
                isLockChat(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.chatEmpty chat) {
        if (chat.isEmpty) {
            chatStatusEmpty.setVisibility(View.VISIBLE);
        } else {
            chatStatusEmpty.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.ContactReinstallApp reinstallApp) {
        // Without a reinstall record, input is re-enabled only for a subscribed contact, so an
        // unsubscribed contact stays disabled.
        if (reinstallApp.isReinstall) {
            userReinstallUI();
        } else {
            chatStatusReinstall.setVisibility(View.GONE);
            if (contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString())) {
                isLockChat(true);
            }
        }
    }

    /**
     * @param event all messages fetched from {@link DBMessageUtils}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageGetAllEvent event) {
        // Replaces the whole list with the event's list. Only the ALL list type is handled.
        if (event.listType == DBConstants.DBMessageListType.ALL) {
            listAllMessages = event.list;
            displayMessages();
        }
    }

    /**
     * @param event a page of messages fetched from {@link DBMessageUtils}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageGetPagedEvent event) {
        endTime = System.currentTimeMillis();
        Timber.d("MessageGetPagedEvent++++++++++" + (endTime - startTime));
        if (event.result == DBConstants.DBOperationResult.SUCCESS) {
            // When the query also fetched the recent own messages, the queue used by the edit
            // check is replaced.
            if (true == event.fetchMyRecentMessages) {
                circularQueue = event.recentQueue;
            }
            // The count is taken only from the first page. After that, the insert and delete
            // handlers keep the total up to date.
            if (firstTimeLoad) {
                totalMessages = event.count;
                Timber.d("totalMessages: " + totalMessages);
                scrollListener.setTotalItems(totalMessages);
            }
            displayMessagesPage(event.list, event.scrollTo);
        } else {
            // On failure the adapter is still attached, with whatever is already loaded, so the
            // list is not left without an adapter.
            chatAdapter.setList(listAllMessages, messageIdMap, listShowDate);
            rvMessages.setAdapter(chatAdapter);
        }
        Timber.d("MessageGetPagedEvent-----------");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageCountAboveEvent event) {
        Timber.d("MessageCountAboveEvent++++++++++");
        if (event.result == DBConstants.DBOperationResult.SUCCESS) {
            long count = event.count;
            Timber.d("load data and jump to position: " + count);
            loadDataAt(count);
        } else {
            Timber.d("MessageCountAboveEvent failed");
        }
        Timber.d("MessageCountAboveEvent-----------");
    }

    private void displayMessagesPage(final List<Message> list, long scrollTo) {
        // An empty or missing page attaches the adapter with the current lists. Any other page
        // goes through the normal prepend path.
        if (list == null || list.isEmpty()) {
            Timber.d("no chats");
            chatAdapter.setList(listAllMessages, messageIdMap, listShowDate);
            rvMessages.setAdapter(chatAdapter);
        } else {
            getChatMessagesFromMessagePage(list, scrollTo);
        }
    }

    private void testSendMessages() {
        Timber.d("testSendMessages");
        new Thread() {
            @Override
            public void run() {
                for (int n = 1; n <= 2000; n++) {
                    sendTextMessage("" + n);
                }
            }
        }.start();
    }

    /**
     * Two times are the same day when year, month and day of month are all equal in the default
     * time zone. For example, 23:59 and 00:01 on consecutive days differ.
     */
    private boolean checkIfSameDate(long timestamp1, long timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(timestamp1);
        cal2.setTimeInMillis(timestamp2);
        Timber.e("caldate: " + cal1.get(Calendar.DATE) + " 2nd date : " + cal2.get(Calendar.DATE));
        boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
        return sameDay;
    }

    private long startTime;
    private long endTime;

    /**
     * Prepends an older page. Ids go into messageIdMap and row ids go to the front of listRowIds.
     * All date flags are then rebuilt from row 0, because the previous first row loses its header
     * if an earlier message from the same day now comes before it.
     */
    private void getChatMessagesFromMessagePage(final List<Message> list, long scrollTo) {
        Timber.d("getChatMessagesFromMessage ++");
        long test = System.currentTimeMillis();
        List<Long> rowIds = new ArrayList<>();
        for (Message msg : list) {
            messageIdMap.put(msg.getId(), msg);
            rowIds.add(msg.getRowId());
        }
        Timber.d("getChatMessagesFromMessage, listAllMessages============got from " + list.get(0).getMessageText() + " to " + list.get(list.size() - 1).getMessageText());
        int oldSize = listAllMessages.size();
        listAllMessages.addAll(0, list);
        listRowIds.addAll(0, rowIds);
        listShowDate.clear();
        setDateFlag(0);
        // The first page attaches the adapter and shows the newest message. Later pages announce
        // list.size() rows inserted at the top.
        if (firstTimeLoad) {
            firstTimeLoad = false;
            chatAdapter.setList(listAllMessages, messageIdMap, listShowDate);
            rvMessages.setAdapter(chatAdapter);
            rvMessages.scrollToPosition(listAllMessages.size() - 1);
        } else {
            chatAdapter.notifyItemRangeInserted(0, list.size());
            // A scrollTo other than -1 comes from a jump to a quoted message. The scroll listener
            // is given the new loaded size before the scroll happens.
            if (scrollTo != -1) {
                scrollListener.resetTotalItems(listAllMessages.size());
                scrollToPosition((int) scrollTo);
            }
        }
        Timber.d("=====================getChatMessagesFromMessage -- time take = " + (System.currentTimeMillis() - test));
    }

    /*
     * This method will handle requested Blockchain public key
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.GetAccountPublicKeyInfoEvent accountPublicKeyInfoEvent) {
        // Closes the progress view whatever the result. The dialog appears only when there is data
        // and the fragment is not paused.
        Timber.d("onGetPublicKeyInfoResponse error = " + accountPublicKeyInfoEvent.error);
        hideProgressView();
        if (accountPublicKeyInfoEvent.accountPublicKeyInfo != null && !isActivityPaused) {
            showBlockChainDialog(accountPublicKeyInfoEvent.accountPublicKeyInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.userIsTyping typing) {
        if (contact != null) {
            if (contact.getAccount().equals(typing.userLogin)) {
                if (typing.isVoice) {
                    showVoiceStatus();
                } else {
                    showTypingStatus();
                }
                mTypingHandler.removeMessages(MSG_HIDE_TYPING);
                mTypingHandler.sendEmptyMessageDelayed(MSG_HIDE_TYPING, 2000);
            }
        }
    }

    /**
     * Refresh the list of messages.
     */
    private void displayMessages() {
        // A non-empty list is indexed and shown with a scroll to its end. An empty or null list is
        // handed to the adapter as it is.
        if (listAllMessages != null && !listAllMessages.isEmpty()) {
            getChatMessagesFromMessage(listAllMessages);
        } else {
            chatAdapter.setList(listAllMessages, messageIdMap, listShowDate);
        }
    }

    /**
     * Set title bar label.
     */
    private void setTitle() {
        // Besides the name, restores the saved self-destruct time to the seek bar and flags, and a
        // saved draft together with the send button, so the screen reopens as it was left.
        String displayName = "";
        if (!TextUtils.isEmpty(contact.getCryptViserFirstName())) {
            displayName = contact.getCryptViserFirstName();
        }
        if (!TextUtils.isEmpty(contact.getCryptViserLastName())) {
            displayName += " " + contact.getCryptViserLastName();
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = contact.getCryptViserUserName();
        }
        mIvTitle.setText(displayName);
        if (UIUtils.isMarqueedTextView(mIvTitle)) {
            mIvTitle.setSelected(true);
        }
        if (!TextUtils.isEmpty(contact.getBombTime())) {
            // Converts the stored label back into seek bar progress, and selectedTime takes that
            // progress value.
            mSelfDescSeekBar.setProgress(Utils.getSecondsFromMinutes(contact.getBombTime()));
            selectedTime = mSelfDescSeekBar.getProgress();
            isSelfDescTimerEnabled = true;
            mTvSelectedTime.setText(contact.getBombTime());
        }
        if (!TextUtils.isEmpty(contact.getDraftMessage())) {
            edMessage.setText(contact.getDraftMessage());
            imbSend.setVisibility(View.VISIBLE);
            mRlBomb.setVisibility(View.GONE);
            imbRecord.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the first name alone, or else the last name, or else the user name. Unlike setTitle, it
     * never joins the first and last names.
     */
    private String getName() {
        String displayName = "";
        if (!TextUtils.isEmpty(contact.getCryptViserFirstName())) {
            displayName = contact.getCryptViserFirstName();
        } else if (!TextUtils.isEmpty(contact.getCryptViserLastName())) {
            displayName = contact.getCryptViserLastName();
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = contact.getCryptViserUserName();
        }
        Timber.d("name: " + displayName);
        return displayName;
    }

    /**
     * @param list Iterates through list and sets {@link Message message} in the message map and notifies {@link ChatAdapterFaster adapter}.
     */
    private void getChatMessagesFromMessage(final List<Message> list) {
        // Indexes every message by id, hands the list to the adapter and smooth-scrolls to its
        // last row. displayMessages calls it only with a non-empty list.
        Timber.d("getChatMessagesFromMessage ++");
        long test = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            messageIdMap.put(list.get(i).getId(), list.get(i));
        }
        chatAdapter.setList(list, messageIdMap, listShowDate);
        //scroll to last message after getting the chats
        chatAdapter.notifyDataSetChanged();
        rvMessages.smoothScrollToPosition(list.size() - 1);
        Timber.d("getChatMessagesFromMessage -- time take = " + (System.currentTimeMillis() - test));
    }

    /**
     * Set seek bar for self destruction timer.
     */
    private void setSelfDescSeekbar() {
        // Progress runs from 0 to 600 and is shown through Utils.getTimeFromMinutes. A progress of
        // 0 leaves the timer off when the set button is pressed.
        mSelfDescSeekBar.setMax(600);
        mSelfDescSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mIvSelfDescTime.setText(Utils.getTimeFromMinutes(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setListener() {
        // Jumps to the newest message and sends a delivery report for every counted unread
        // message. buttonClick is true, so the per-message badge countdown is skipped and the
        // counter is reset in one step afterwards.
        mIvScrollDown.setOnClickListener(view -> {
            rvMessages.scrollToPosition(listAllMessages.size() - 1);
            for (Map.Entry<String, Message> entry : unreadMessageIdMap.entrySet()) {
                sendDeliveryReport(entry.getValue(), true);
            }
            unreadMessageCount = 0;
            unreadMessageIdMap.clear();
        });
        // Hands a wallet request to the host with tab indexes and the contact, collapses the sheet
        // and leaves the chat.
        mLlCvn.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("BOTTOM_TAB_INDEX", 3);
            data.putExtra("PAGER_TAB_INDEX", 2);
            data.putExtra("Contact", contact);
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (mListener != null) {
                mListener.onCVPayWallet(data);
            }
            getActivity().onBackPressed();
        });
        mIvBack.setOnClickListener(view -> getActivity().onBackPressed());
        // Any tap on the list collapses the attachment sheet.
        rvMessages.addOnItemTouchListener(new RecyclerTouchListener(context, rvMessages, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                hideSheetBar();
            }

            @Override
            public void onItemClickListener(int position, int isClicked) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        mIvReplyCancel.setOnClickListener(view -> relplyLayout.setVisibility(View.GONE));
        // Cancelling an edit clears the input and hides the edit bar. The selected message stays
        // in listSelectedMessage.
        mIvEditMsgCancel.setOnClickListener(
                view -> {
                    edMessage.getEditableText().clear();
                    edMessage.setText("");
                    editLayout.setVisibility(View.GONE);
                }
        );
        /*
         * Bottom sheet widget interaction
         */
        mLlCaptureImage.setOnClickListener(view -> onCaptureImageOrVideo());

        mLlGallery.setOnClickListener(view -> {
            hideSheetBar();
            onSelectImageOrMediaFile("gallery");
        });

        mLlSendFiles.setOnClickListener(view -> {
            hideSheetBar();
            onSelectImageOrMediaFile("files");
        });

        // Turning the timer off resets the seek bar, the flags, the label and the contact's stored
        // bomb time, in memory and in the database.
        mIvOffTimer.setOnClickListener(view -> {
            mRlSelfDesroy.setVisibility(View.GONE);
            mSelfDescSeekBar.setProgress(0);
            isSelfDescTimerEnabled = false;
            selectedTime = 0;
            mTvSelectedTime.setText("");
            contact.setBombTime("");
            DBContactUtils.setBombTime("", contact.getId());

        });

        mLlLocation.setOnClickListener(view -> {
            hideSheetBar();
            onShareLocation();
        });

        mLlCancel.setOnClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    default:
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        // Runs after the sheet behaviour is set up. It attaches the scroll listeners and starts
        // the first page query.
        onRvScroll();
    }

    private void sendRandomMessages() {
        new Thread(() -> {
            int counter = 0;
            while (counter < 200) {
                try {
                    sendTextMessage(counter + " " + UUID.randomUUID().toString());
                    Thread.sleep(1200);
                    counter++;
                } catch (Exception e) {
                    break;
                }
            }
        }).start();
    }

    private void onSelectImageOrMediaFile(String selectedType) {
        /*
         * Check permission
         */
        ((MyBaseActivity) getActivity()).checkAppPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 64, (requestCode, permissionGranted) -> {
            if (permissionGranted) {
                if (selectedType.equals("files")) {
                    Intent intent = new Intent(context, ChatMediaActivity.class);
                    intent.putExtra("fromtype", selectedType);
                    startActivityForResult(intent, CVConstants.REQUEST_SELECT_PIC);
                } else {
                    if (LoadMediaGalleryData.getInstance().isListEmpty() && LoadMediaGalleryData.getInstance().isDataFetched()) {
                        Toast.makeText(context, R.string.no_media_file_found, Toast.LENGTH_SHORT).show();
                    } else {
                        startMediaGalleryNew();
                    }
                }
            } else {
                Toast.makeText(context, R.string.permission_storage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startMediaGalleryNew() {
        Intent intent = new Intent(context, MediaGalleryNew.class);
        intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        startActivityForResult(intent, CVConstants.REQUEST_SELECT_PIC);
    }

    private void onCaptureImageOrVideo() {
        // Refuses while a video call is active. Otherwise it asks for camera and microphone and
        // opens the camera preview without a request code, so onActivityResult plays no part in
        // capture.
        hideSheetBar();
        LinphoneManager.getInstance(context).checkIfVideoCall((resp, result) -> getActivity().runOnUiThread(() -> {
            if (resp && (Boolean) result) {
                Toast.makeText(context, R.string.use_camera_while_calling, Toast.LENGTH_SHORT).show();
            } else {
                String[] permission = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                ((MyBaseActivity) getActivity()).checkAppPermission(permission, 10, (requestCode, permissionGranted) -> {
                    Timber.d("onCaptureImageOrVideo, permissionGranted: " + permissionGranted);
                    if (permissionGranted) {
                        Intent cameraIntent = new Intent(context, CameraPreviewActivity.class);
                        startActivity(cameraIntent);
                    } else {
                        String message = getString(R.string.permission_capture);
                        message = String.format(message, getString(R.string.video_files));
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }));
    }

    private void onShareLocation() {
        // The runtime permission is requested only on API 23 and later, because older versions
        // grant permissions at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            Context context = getContext();
            ((MyBaseActivity) getActivity()).checkAppPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1, (requestCode, permissionGranted) -> {
                if (permissionGranted) {
                    launchMapActivity();
                } else {
                    Toast.makeText(context, R.string.permission_location, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            launchMapActivity();
        }
    }

    private void launchMapActivity() {
        // The result comes back to shareLocation through REQUEST_SELECT_LOCATION.
        Intent intent = new Intent(getActivity(), MapActivity.class);
        startActivityForResult(intent, CVConstants.REQUEST_SELECT_LOCATION);
    }

    public void actionReplyClick() {
        // Fills the reply bar from the first selected message, and sendTextMessage later reads the
        // same message to attach the reply id. The preview depends on media type. A type that
        // matches no branch leaves the previous preview in place.
        Timber.d("listSelectedMessage: " + listSelectedMessage.size());
        Message msg = listSelectedMessage.get(0);
        String mMessage = msg.getMessageText();
        relplyLayout.setVisibility(View.VISIBLE);
        mIvReplyCancel.setVisibility(View.VISIBLE);
        boolean isMine = msg.isMine();
        if (isMine) {
            mTvReplyContactName.setText(R.string.you);
        } else {
            mTvReplyContactName.setText(chatAdapter.getName());
        }
        if (msg.getMediaType().equals(typeMessage.TEXT.toInt())) {
            mTvReplyChatMessage.setText(mMessage);
            mCvReply.setVisibility(View.GONE);
            mIvReply.setVisibility(View.GONE);
        } else if (msg.getMediaType().equals(typeMessage.LOCATION.toInt())) {
            mIvReply.setVisibility(View.VISIBLE);
            mCvReply.setVisibility(View.GONE);
            mIvReply.setImageResource(R.drawable.tiny_geo);
            mTvReplyChatMessage.setText(R.string.location);
        } else if (msg.getMediaType().equals(typeMessage.AUDIO.toInt())) {
            mIvReply.setVisibility(View.VISIBLE);
            mCvReply.setVisibility(View.GONE);
            mIvReply.setImageResource(R.drawable.tiny_voice);
            mTvReplyChatMessage.setText(R.string.audio);
        } else if (msg.getMediaType().equals(typeMessage.IMAGE.toInt())) {
            mCvReply.setVisibility(View.VISIBLE);
            mIvReply.setVisibility(View.GONE);
            mIvReplyPlay.setVisibility(View.GONE);
            String imagPath = msg.getMessageMediaFile();
            mTvReplyChatMessage.setText(R.string.image);
            // Content URIs are loaded from Picasso's local cache only, using the offline policy.
            // File paths go through the app's image loader with the message's encryption flags.
            if (imagPath != null && imagPath.startsWith("content://")) {
                Uri uri = Uri.parse(imagPath);
                Picasso.with(context)
                        .load(uri)
                        .error(RES_NULL_IMAGE)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(mIvReplyChatMediaImage);
            } else {
                CVImageLoader.getInstance().loadImage(Utils.isEncrypted(msg.getMessageExtraInfo()), Utils.isBuggyEncryption(msg.getMessageExtraInfo()), imagPath, mIvReplyChatMediaImage);
            }
        } else if (msg.getMediaType().equals(typeMessage.VIDEO.toInt())) {
            mCvReply.setVisibility(View.VISIBLE);
            mIvReplyPlay.setVisibility(View.VISIBLE);
            mIvReply.setVisibility(View.GONE);
            String imagPath = msg.getMessageMediaFile();
            mTvReplyChatMessage.setText(R.string.video);
            Picasso.with(context)
                    .load("video:" + imagPath)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(mIvReplyChatMediaImage);
        } else if (msg.getMediaType().equals(typeMessage.WEBURL.toInt())) {
            mTvReplyChatMessage.setText(mMessage);
            mCvReply.setVisibility(View.GONE);
            mIvReply.setVisibility(View.GONE);
        } else if (msg.getMediaType().equals(typeMessage.IMAGEGIF.toInt())) {
            mCvReply.setVisibility(View.VISIBLE);
            mIvReply.setVisibility(View.GONE);
            mIvReplyPlay.setVisibility(View.GONE);
            String imagPath = msg.getMessageMediaFile();
            mTvReplyChatMessage.setText(R.string.gif);
            // The user's own GIF is read straight from its path, while a peer's GIF goes through
            // GifDecryptor first. If reading fails, the image is left unchanged.
            if (isMine) {
                GifDrawable gifFromFile = null;
                try {
                    gifFromFile = new GifDrawable(imagPath);
                    mIvReplyChatMediaImage.setImageDrawable(gifFromFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                new GifDecryptor(Utils.isBuggyEncryption(msg.getMessageExtraInfo()), mIvReplyChatMediaImage, null).execute(imagPath);
            }
        } else if (msg.getMediaType().equals(typeMessage.DATAFILE.toInt())) {
            mCvReply.setVisibility(View.VISIBLE);
            mIvReply.setVisibility(View.GONE);
            mIvReplyPlay.setVisibility(View.GONE);
            mTvReplyChatMessage.setText(msg.getFileName());
            ChatAdapterFaster.setMediaTypeImage(msg.getFileExtension(), mIvReplyChatMediaImage);
        }
    }

    public void actionCopyClick() {
        // Orders the selection oldest first and joins the texts with a blank line between them.
        // For example, "hi" and "ok" become "hi", an empty line, then "ok" on the clipboard.
        StringBuilder stringBuilder = new StringBuilder();
        Collections.sort(listSelectedMessage, (o1, o2) -> o1.getTimestamp() > o2.getTimestamp() ? 1 : -1);
        for (int i = 0; i < listSelectedMessage.size(); i++) {
            stringBuilder.append(listSelectedMessage.get(i).getMessageText());
            if (i < (listSelectedMessage.size() - 1))
                stringBuilder.append("\n\n");
        }
        ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(getContext()).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", stringBuilder.toString());
        Objects.requireNonNull(clipboard).setPrimaryClip(clip);
        Toast.makeText(context, R.string.msg_copied, Toast.LENGTH_SHORT).show();
    }

    private void actionEditMessage(Message editMessage) {
        // Opens the edit bar with the old text both in the preview and in the input, with the
        // cursor at the end. sendMessage treats the input as an edit for as long as the bar is
        // visible.
        Timber.v("Message is " + editMessage.getMessageText());
        String mMessage = editMessage.getMessageText();
        editLayout.setVisibility(View.VISIBLE);
        if (mMessage != null) {
            mTvEditMessage.setText(mMessage);
            edMessage.setText(mMessage);
            edMessage.setSelection(mMessage.length());
        } else {
            mTvEditMessage.setText("");
            edMessage.setText("");
        }
        String imagPath = editMessage.getMessageMediaFile();
        if (editMessage.getMediaType().equals(typeMessage.TEXT.toInt())) {
            mIvEditPreview.setVisibility(View.GONE);
        } else if (editMessage.getMediaType().equals(typeMessage.IMAGE.toInt())) {
            mIvEditPreview.setVisibility(View.VISIBLE);
            if (imagPath != null && imagPath.startsWith("content://")) {
                Uri uri = Uri.parse(imagPath);
                Picasso.with(context)
                        .load(uri)
                        .error(RES_NULL_IMAGE)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(mIvEditPreview);
            } else {
                CVImageLoader.getInstance().loadImage(Utils.isEncrypted(editMessage.getMessageExtraInfo()), Utils.isBuggyEncryption(editMessage.getMessageExtraInfo()), imagPath, mIvEditPreview);
            }
        } else if (editMessage.getMediaType().equals(typeMessage.VIDEO.toInt())) {
            mIvEditPreview.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load("video:" + imagPath)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(mIvEditPreview);
        }
    }

    public void actionDeleteClick() {
        // A one-element array lets the click lambdas flip the checkbox state.
        final boolean[] isCheckboxSelected = {false};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(R.layout.custom_alert_dialog_with_delete, null, false);
        builder.setView(alertLayout);
        boolean allMine = true;
        for (int i = 0; i < listSelectedMessage.size(); i++) {
            if (!listSelectedMessage.get(i).isMine()) {
                allMine = false;
                break;
            }
        }
        final ImageView checkBox = (ImageView) alertLayout.findViewById(R.id.mIvCheckboxSel);
        final CustomTextView mTvAlertMessage = (CustomTextView) alertLayout.findViewById(R.id.mTvAlertMessage);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheckboxSelected[0] = !isCheckboxSelected[0];
                if (isCheckboxSelected[0]) {
                    checkBox.setImageDrawable(getResources().getDrawable(R.drawable.box_sel));
                } else {
                    checkBox.setImageDrawable(getResources().getDrawable(R.drawable.box_unsel));
                }
            }
        });
        // The delete-for-both checkbox is offered only for a single message of the user's own. For
        // a media message it is offered only when the transfer status is 3. Any other selection
        // deletes locally only.
        if (allMine && listSelectedMessage.size() == 1) {
            if (isMediaMessage(listSelectedMessage.get(0)) && listSelectedMessage.get(0).getFileTransferStatus() != 3) {
                checkBox.setVisibility(View.GONE);
                mTvAlertMessage.setText(getString(R.string.delete_dialog_message));
            } else {
                checkBox.setVisibility(View.VISIBLE);
                mTvAlertMessage.setText(getString(R.string.delete_dialog_message_both_end));
            }
        } else {
            checkBox.setVisibility(View.GONE);
            mTvAlertMessage.setText(getString(R.string.delete_dialog_message));
        }
        final android.support.v7.app.AlertDialog dialog = builder.create();
        Button btnAlertDelete = (Button) alertLayout.findViewById(R.id.btnAlertDelete);
        ImageView ivAlertDeleteCancel = (ImageView) alertLayout.findViewById(R.id.mIvAlertCancel);
        btnAlertDelete.setOnClickListener(v -> {
            // Finishing the action mode clears the adapter's selection but not
            // listSelectedMessage, so the ids below are still read from it.
            actionMode.finish();//finish action mode on delete
            List<String> messageIDList = new ArrayList<>();
            for (int j = 0; j < listSelectedMessage.size(); j++) {
                messageIDList.add(listSelectedMessage.get(j).getId());
            }
            if (isCheckboxSelected[0]) {
                deleteMyMessage(messageIDList, listSelectedMessage, true);
            } else {
                deleteMyMessage(messageIDList, listSelectedMessage, false);
            }
            dialog.cancel();
        });
        ivAlertDeleteCancel.setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    private boolean isMediaMessage(Message message) {
        return message.getMediaType().equals(typeMessage.AUDIO.toInt()) || message.getMediaType().equals(typeMessage.IMAGE.toInt())
                || message.getMediaType().equals(typeMessage.IMAGEGIF.toInt()) || message.getMediaType().equals(typeMessage.VIDEO.toInt())
                || message.getMediaType().equals(typeMessage.DATAFILE.toInt());
    }

    public void actionForwardClick() {
        // Turns each selected message, oldest first, into a ShareMessageModel. Text, location and
        // web links become kinds 0, 3 and 4 carrying their text. Anything else becomes a file with
        // its name, path, size, thumbnail type and video duration.
        Collections.sort(listSelectedMessage, (o1, o2) -> o1.getTimestamp() > o2.getTimestamp() ? 1 : -1);
        ArrayList<ShareMessageModel> shareMessageList = new ArrayList<>();
        ShareMessageModel messageModel;
        Message message;
        for (int i = 0; i < listSelectedMessage.size(); i++) {
            message = listSelectedMessage.get(i);
            String mMessage = message.getMessageText();
            if (message.getMediaType().equals(typeMessage.TEXT.toInt())) {
                messageModel = new ShareMessageModel(message.getCorespondentId(), message.getId(), 0, mMessage, message.getMessageExtraInfo());
            } else if (message.getMediaType().equals(typeMessage.LOCATION.toInt())) {
                messageModel = new ShareMessageModel(message.getCorespondentId(), message.getId(), 3, mMessage, message.getMessageExtraInfo());
            } else if (message.getMediaType().equals(typeMessage.WEBURL.toInt())) {
                messageModel = new ShareMessageModel(message.getCorespondentId(), message.getId(), 4, mMessage, message.getMessageExtraInfo());
            } else {
                Timber.e("file" + message.getMessageMediaFile() + " uri : " + Uri.parse(message.getMessageMediaFile()));
                int mFileSize = message.getFileSize();
                CVConstants.ThumbnailType thumbnailType = getMediaTypeFile(message.getFileExtension());
                messageModel = new ShareMessageModel(1, message.getMediaType().intValue(), "",
                        message.getFileName(), message.getMessageMediaFile(), mFileSize, thumbnailType, message.getMessageExtraInfo(), message.getVideoDuration());
            }
            shareMessageList.add(messageModel);
        }
        forwardMessages(shareMessageList);
    }

    /**
     * Matches by substring and is case sensitive. For example, "a.pdf" gives PDF, "a.docx" already
     * matches ".doc" and gives DOC, and "a.PDF" or a null extension gives NONE.
     */
    private CVConstants.ThumbnailType getMediaTypeFile(String fileExtension) {
        Timber.e("file extension :" + fileExtension);
        CVConstants.ThumbnailType thumbnailType = CVConstants.ThumbnailType.NONE;
        if (fileExtension != null && fileExtension.length() > 0) {
            if (fileExtension.contains(".pdf")) {
                thumbnailType = CVConstants.ThumbnailType.PDF;
            } else if (fileExtension.contains(".doc")) {
                thumbnailType = CVConstants.ThumbnailType.DOC;
            } else if (fileExtension.contains(".docx")) {
                thumbnailType = CVConstants.ThumbnailType.DOC;
            } else if (fileExtension.contains(".txt")) {
                thumbnailType = CVConstants.ThumbnailType.TXT;
            }
        }
        return thumbnailType;
    }

    private void forwardMessages(final ArrayList<ShareMessageModel> messageModelList) {
        // Opens the contact picker after a one-second delay, on a Handler bound to the calling
        // thread's looper. The same pattern is used by the other forwarding helpers below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SelectShareContactActivity.class);
                intent.putExtra("INTENT_MESSAGE_OBJECT", messageModelList);
                startActivity(intent);
            }
        }, 1000);
    }

    private void forwardTextMessage(final String message) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SelectShareContactActivity.class);
                intent.putExtra("INTENT_MESSAGE_OBJECT", new ShareMessageModel("", "", 0, message, ""));
                startActivity(intent);
            }
        }, 1000);
    }

    private void forwardLocationMessage(final String message) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SelectShareContactActivity.class);
                intent.putExtra("INTENT_MESSAGE_OBJECT", new ShareMessageModel("", "", 3, message, ""));
                startActivity(intent);
            }
        }, 1000);
    }

    private void sendSingleFileToContacts(final String filePath, final String message, final Integer messageType) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SelectShareContactActivity.class);
                intent.putExtra("INTENT_MESSAGE_OBJECT", new ShareMessageModel(1, messageType, message, filePath));
                startActivity(intent);
            }
        }, 1000);
    }

    private void sendSingleFileToContacts(final Uri uri) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), SelectShareContactActivity.class);
                intent.putExtra("SHARING_DATA_TYPE", 1);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(intent);
            }
        }, 1000);
    }

    private boolean isInInternalPath(File file) {
        // True only when the file's parent folder equals the app's internal download/file folder
        // exactly. A file in a subfolder of it returns false.
        File internalFile = context.getFilesDir();
        File directory = new File(internalFile.getAbsolutePath() + "/Crypviser/download/file/");
        String path = directory.getAbsolutePath();
        String filePath = file.getParent();
        if (filePath != null && path != null) {
            return path.equals(filePath);
        }
        return false;
    }

    private void openOrDownloadFile(Message message) {

        int fileDownloadPercentage = message.getLoadSendFilePercent();
        int fileTransferStatus = message.getFileTransferStatus();

        Timber.d("openOrDownloadFile, fileTransferStatus: " + fileTransferStatus + ", percentage: " + fileDownloadPercentage);

        if (fileTransferStatus == 3 && fileDownloadPercentage == 100) { // file already downloaded, open it
            openMediaFile(message);
        } else if (fileTransferStatus == 2) { // failed, retry without other check
            startFileDownloadOrUpload(message);
        } else { // retry only if not already tracked
            String messageID = message.getId();
            FileTransferController.FileStatus fileStatus = FileTransferController.fileStatusMap.get(messageID);
            if (fileStatus == null) {
                startFileDownloadOrUpload(message);
            }
        }
    }

    private void openMediaFile(Message message) {
        // Images, videos and GIFs open in the gallery positioned at this message, and data files
        // open through openFile. Audio does nothing here.
        int mediaType = message.getMediaType();
        if (mediaType == typeMessage.IMAGE.toInt()
                || mediaType == typeMessage.VIDEO.toInt() || mediaType == typeMessage.IMAGEGIF.toInt()) {
            onClickGallery(0, message.getId());
        } else if (mediaType == typeMessage.DATAFILE.toInt()) {
            openFile(message);
        } else if (mediaType == typeMessage.AUDIO.toInt()) {
        }
    }

    /*
     * Starts the transfer when none is tracked or it failed or was only created, otherwise cancels it.
     */
    private void startOrCancelDownloadOrUpload(Message message) {
        String messageID = message.getId();
        FileTransferController.FileStatus fileStatus = FileTransferController.fileStatusMap.get(messageID);
        if (fileStatus == null) {
            startFileDownloadOrUpload(message);
        } else {
            int status = fileStatus.status;
            // Statuses 2 and 4 restart the transfer. Any other tracked status cancels it.
            if (status == 2 || status == 4) {
                startFileDownloadOrUpload(message);
            } else {
                cancelFileDownloadOrUpload(message);
            }
        }
    }

    private void startFileDownloadOrUpload(Message message) {
        // Builds a one-item MediaModel list and starts XmppService with the upload or download
        // action. Progress comes back under the action names set here, which match the receivers
        // registered for this contact.
        Timber.d("startFileDownloadOrUpload");
        Intent intent = new Intent(context, XmppService.class);
        ArrayList<MediaModel> list = new ArrayList<>();
        MediaModel modObj = new MediaModel();
        String path = message.getMessageMediaFile();
        if (message.isMine()) {
            modObj.setMediaType(message.getMediaType());
            modObj.setMessageID(message.getId());
            modObj.setCorrespondentId(message.getCorespondentId());
            // The correspondent id ends up as this contact's id, because this call replaces the
            // value set on the line above.
            modObj.setCorrespondentId(contact.getId());
            modObj.setMediaTitle(path);
            modObj.setMediaPath(path);
            modObj.setFileUploadAction(contact.getCryptViserFullName() + "_upload");
            modObj.setMediaSource(CVConstants.MediaSource.FILE);
            modObj.setEncrypted(Utils.isEncrypted(message.getMessageExtraInfo()));
            modObj.setBuggyEncryption(Utils.isBuggyEncryption(message.getMessageExtraInfo()));
            list.add(modObj);
            intent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.uploadfile");
        } else {
            String messageID = message.getId();
            // A peer's file is downloaded with the contact's protocol state attached. With neither
            // a local path nor a URL there is nothing to fetch, and the service is not started.
            byte[] abcState = ABCProtocol.getAbcState(contact.getAccount());
            String fileUrl = message.getFileUrl();
            try {
                if (!Utils.isString(path) && !Utils.isString(fileUrl)) {
                    return;
                }
                modObj.setMessageID(messageID);
                modObj.setCorrespondentId(contact.getId());
                modObj.setMediaPath(path);
                modObj.setFileDownloadUrl(fileUrl);
                modObj.setFileDownloadAction(contact.getCryptViserFullName() + "_download");
                modObj.setAbcContext(abcState);
                modObj.setBuggyEncryption(Utils.isBuggyEncryption(message.getMessageExtraInfo()));
                list.add(modObj);
                intent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.downloadfile");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        intent.putExtra("file_path_LIST", list);
        context.startService(intent);
    }

    private void cancelFileDownloadOrUpload(Message message) {
        // Sends only the message id to XmppService. Own messages cancel an upload, and peer
        // messages cancel a download.
        Timber.d("cancelFileDownloadOrUpload");
        Intent intent = new Intent(context, XmppService.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(message.getId());
        if (message.isMine()) {
            intent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.uploadfile.cancel");
        } else {
            intent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.downloadfile.cancel");
        }
        intent.putExtra("file_path_LIST", list);
        context.startService(intent);
    }

    private void openFile(Message message) {
        // An attachment judged encrypted by isEncrypted, from its extra info, needs storage write
        // permission and is handed to FileDecryptor. A plain attachment opens in a viewer
        // directly.
        if (true == isEncrypted(message.getMessageExtraInfo())) {
            /*
             * request permission
             */
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ((MyBaseActivity) getActivity()).checkAppPermission(permission, 16, (requestCode, permissionGranted) -> {
                if (permissionGranted) {
                    openEncryptedFile(message);
                } else {
                    String text = getString(R.string.permission_storage);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            openUnEncryptedFile(message);
        }
    }

    private void openEncryptedFile(Message message) {
        try {
            new FileDecryptor(getContext()).execute(message.getMessageMediaFile());
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void openUnEncryptedFile(Message message) {
        try {
            File file = new File(message.getMessageMediaFile());
            sendFileToIntent(file);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, getResources().getText(R.string.can_not_open), Toast.LENGTH_SHORT).show();
            Timber.e(ex);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void sendFileToIntent(File file) {
        // Files in the internal download folder are exposed through the FileProvider authority,
        // and other paths use a file URI. The MIME type comes from the file extension and may be
        // null when the extension is unknown.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (isInInternalPath(file)) {
            uri = FileProvider.getUriForFile(context, "com.mimero.crypviser.cvcore.blockchain", file);
        } else {
            uri = Uri.fromFile(file);
        }
        String type = getMimeType(file.getAbsolutePath());
        intent.setDataAndType(uri, type);
        startActivity(intent);
    }

    private void deleteMyMessage(List<String> listMessageId, List<Message> listSelectedMessage, boolean deleteEveryone) {
        // deleteEveryone is passed through to the database layer together with the ids and the
        // Message objects.
        DBMessageUtils.deleteMessageByIdList(listMessageId, listSelectedMessage, contact.getId(), deleteEveryone);
    }

    private void hideSheetBar() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public boolean onBackPressed() {
        // Saves the draft and sets isBackPressed first, so onDestroy does not save it again. An
        // open bomb menu or an expanded sheet is closed and the press is consumed by returning
        // true. Otherwise the host is notified and false lets navigation go on.
        isBackPressed = true;
        saveDraftMessage();
        if (stvBombTime.getVisibility() == View.VISIBLE) {
            hideBombMenu();
            return true;
        } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        if (mListener != null) {
            mListener.onUserProfileFragmentInteraction("");
        }
        super.onBackPressed();
        return false;
    }

    @OnClick({R.id.imb_send_message})
    public void sendMessage() {
        // Outside edit mode, sends the trimmed input if it has non-blank text. In edit mode, sends
        // an edit only when the new text is non-blank and differs from the selected message's
        // text. In both cases the input is cleared and the edit bar hidden afterwards.
        if (!showSubscriptionDialog()) {
            return;
        }
        if (editLayout.getVisibility() != View.VISIBLE) {
            Editable editable = edMessage.getEditableText();
            if (editable != null && editable.length() >= 1) {
                String mMessage = editable.toString();
                if (Utils.isString(mMessage)) {
                    mMessage = mMessage.trim();
                    if (Utils.isString(mMessage)) {
                        sendTextMessage(mMessage);
                        edMessage.getEditableText().clear();
                        edMessage.setText("");
                    }
                }
            }
        } else {
            String mMessageNew = edMessage.getText().toString();
            String mMessageOld = getMessageFromSelectedList().getMessageText();
            if ((!mMessageNew.trim().isEmpty()) && !mMessageNew.equals(mMessageOld)) {
                updateEditMessage(mMessageNew);
            } else {
                Toast.makeText(getContext(), "Please enter the edit message", Toast.LENGTH_SHORT).show();
            }
            edMessage.getEditableText().clear();
            edMessage.setText("");
            editLayout.setVisibility(View.GONE);
        }
    }

    private void sendTextMessage(String mMessage) {
        // Builds the wrapper with the current self-destruct settings. When the reply bar is open,
        // the first selected message becomes the quoted message and the bar closes.
        MessageWrapper mssgWrapper = Utils.createMessageWrapperText(mMessage, contact, isSelfDescTimerEnabled, selectedTime);
        if (relplyLayout.getVisibility() == View.VISIBLE) {
            Timber.d("listSelectedMessage: " + listSelectedMessage.size());
            Message msg = listSelectedMessage.get(0);
            mssgWrapper.setReplyMine(msg.isMine());
            mssgWrapper.setIntReplyMessageId(msg.getIdMessageProto(), msg.getSessionId());
            relplyLayout.setVisibility(View.GONE);
        }
        mssgWrapper.sendMessage(true);
    }

    private void updateEditMessage(String mMessageNew) {
        // Sends the new text as an edit of the first selected message. If nothing is selected,
        // nothing is sent.
        Message msg = getMessageFromSelectedList();
        if (msg != null) {
            MessageWrapper msWrapper = new MessageWrapper(msg, mMessageNew);
            msWrapper.sendMessage(false);
        }
    }

    private void sendFileMessage(File file, String mMessage, Integer messageType,
                                 int videoDuration, int mediaSize, String messageExtraInfoJson) {
        // Saves the outgoing message locally first with offlineSave. It then starts the
        // XmppService upload for its file under the same message id, so progress broadcasts match
        // the saved row. file must be non-null, because its name is read for the metadata.
        long timeMillis = TimeUtils.getTimeMillis();
        MessageWrapper mssgWrapper = new MessageWrapper(mMessage, contact);
        mssgWrapper.setMessageType(messageType);
        mssgWrapper.setMediaFilePath((file != null) ? file.getPath() : null);
        mssgWrapper.setSelfDescMessage(isSelfDescTimerEnabled);
        mssgWrapper.setSelfDescTime(selectedTime);
        mssgWrapper.setTimeDeleteMessage(selectedTime);
        mssgWrapper.setTimestamp(timeMillis);
        mssgWrapper.setMetaData(file.getName(), CVFileUtils.getFileExtension(file.getName()), videoDuration, mediaSize);
        mssgWrapper.setExtraInfoJson(messageExtraInfoJson);
        mssgWrapper.offlineSave(timeMillis);
        String mediaFilePath = mssgWrapper.getMediaFilePath();
        String messageId = mssgWrapper.getMessage().getId();
        String contactId = mssgWrapper.getMessage().getCorespondentId();
        MediaModel mediaModel = new MediaModel();
        mediaModel.setMediaType(mssgWrapper.getMessageType());
        mediaModel.setMessageID(messageId);
        mediaModel.setCorrespondentId(contactId);
        mediaModel.setMediaTitle(mssgWrapper.getMediaFileName());
        mediaModel.setMediaPath(mediaFilePath);
        mediaModel.setFileUploadAction(contact.getCryptViserFullName() + "_upload");
        mediaModel.setMediaSource(CVConstants.MediaSource.FILE);
        mediaModel.setEncrypted(Utils.isEncrypted(messageExtraInfoJson));

        ArrayList<MediaModel> listMediaModel = new ArrayList<>();
        listMediaModel.add(mediaModel);

        Intent intent = new Intent(context, XmppService.class);
        intent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.uploadfile");
        intent.putExtra("file_path_LIST", listMediaModel);
        context.startService(intent);
    }

    @OnTouch(2131362103)
    public boolean recordMessage(View view, MotionEvent event) {
        // Only ACTION_DOWN starts anything: when no call is streaming and both permissions are
        // granted, the recording bar replaces the input and the recorder starts. Returning true
        // consumes every touch on the view.
        if (!showSubscriptionDialog()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            LinphoneManager.getInstance(context).isCallStreaming((resp, result) -> getActivity().runOnUiThread(() -> {
                if (!resp) {
                    ((MyBaseActivity) getActivity()).checkAppPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2, (requestCode, permissionGranted) -> {
                        if (permissionGranted) {
                            mLlChat.setVisibility(View.GONE);
                            mRlVoiceRecording.setVisibility(View.VISIBLE);
                            setupAndStartAudioRecorder();
                        } else {
                            Toast.makeText(context, R.string.permission_audio_record, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.send_voice_message_while_calling, Toast.LENGTH_SHORT).show();
                }
            }));
        }
        return true;
    }

    @OnClick(2131362102)
    public void clickPlus() {
        // Opens or closes the attachment sheet. With the keyboard up, the keyboard is hidden
        // first. If hideSoftInputFromWindow reports that nothing was hidden, the sheet opens at
        // once.
        if (!showSubscriptionDialog()) {
            return;
        }
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isActive()) {
                if (!inputMethodManager.hideSoftInputFromWindow(edMessage.getWindowToken(), 0)) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    // the sheet is opened from onHideKeyboard once the keyboard is hidden
                    showSoftInputOnPlus = true;
                }
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @OnClick(2131362074)
    public void pastBomb() {
        // Replaces the chat menu with the bomb time view. hideBombMenu, called from onBackPressed,
        // swaps them back.
        rlChatMenu.setVisibility(View.GONE);
        stvBombTime.setVisibility(View.VISIBLE);
    }

    private void hideBombMenu() {
        stvBombTime.setVisibility(View.GONE);
        rlChatMenu.setVisibility(View.VISIBLE);
    }

    @OnClick({2131362273, 2131362269})
    public void openProfile() {
        if (mListener != null) {
            mListener.onUserProfileClick(contact, OneChatFragment.class);
        }
    }

    private void sendCVTTypeMessage(String transactionId) {
    }

    private void sendMissedCallTypeMessage(String mMessage) {
    }

    /**
     * @param event Handles {@link Events.CaptureFilePathEvent} from {@link org.greenrobot.eventbus.EventBus event
     *              bus}.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.CaptureFilePathEvent event) {
        // Type "image" sends a picture, and any other type is sent as a video.
        Timber.d("CaptureFilePathEvent");
        if (event.getType().equals("image")) {
            shareCapturedPicture(event.getFilepath(), event.getImageCaption());
        } else {
            shareCapturedVideo(event.getFilepath(), event.getImageCaption());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.isConnection event) {
    }

    /**
     * Sends a captured picture to this contact.
     *
     * @param picturePath The picture path.
     */
    private void shareCapturedPicture(String picturePath, String mMessage) {
        // The size is file.length() cast to int, and the media duration passed is 0.
        File file = new File(picturePath);
        sendFileMessage(file, mMessage, typeMessage.IMAGE.toInt(), 0, (int) file.length(), Utils.getEncryptionExtraInfo(typeMessage.IMAGE.toInt()));
    }

    /**
     * Sends a captured video to this contact.
     *
     * @param videoPath The video path.
     */
    private void shareCapturedVideo(String videoPath, String mMessage) {
        File file = new File(videoPath);
        sendFileMessage(file, mMessage, typeMessage.VIDEO.toInt(), 0, (int) file.length(), Utils.getEncryptionExtraInfo(typeMessage.VIDEO.toInt()));
    }

    @OnClick(2131362075)
    public void externalCall() {
    }

    protected void addRecordingToMediaLibrary() {
        // Registers the recording in MediaStore as audio/mp4 with its path and a date-added value
        // in seconds, the milliseconds divided by 1000. It then broadcasts a media-scan request
        // for the new row's URI.
        ContentValues values = new ContentValues(4);
        long current = System.currentTimeMillis();
        values.put(MediaStore.Audio.Media.TITLE, audioFile.getName());
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
        values.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
        ContentResolver contentResolver = getActivity().getContentResolver();

        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri newUri = contentResolver.insert(base, values);

        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newUri));
    }

    private void isLockChat(boolean block) {
        // true enables the input controls and the call, blockchain and overflow menu items, and
        // false disables them. The contact's chat flag follows the same value and also gates
        // long-press selection. The menu items can still be null before the toolbar is built.
        contact.setCryptViserChats(block);
        imb_chat_add.setEnabled(block);
        imbSend.setEnabled(block);
        edMessage.setEnabled(block);
        mRlBomb.setEnabled(block);
        imbRecord.setEnabled(block);
        if (blockchainTransaction != null) {
            blockchainTransaction.setEnabled(block);
        }
        if (start_call != null) {
            start_call.setEnabled(block);
        }
        if (menuItem != null) {
            menuItem.setEnabled(block);
        }
    }

    @OnClick(2131362080)
    public void secureCall() {
    }

    private void onClickVideoCall() {
        // A video call needs the microphone and the camera. The call screen opens only when the
        // call callback reports success.
        if (!showSubscriptionDialog()) {
            return;
        }
        Timber.d("onClickVideoCall");
        if (!Reg.CALLING) {
            ((MyBaseActivity) getActivity()).checkAppPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 12, (requestCode, permissionGranted) -> {
                if (permissionGranted) {
                    XMPPChatManager.getInstance().getLinPhoneManager().call((resp, result) -> {
                                if (resp) {
                                    Intent intent = new Intent(context, ExternalCallActivity.class);
                                    intent.putExtra("state", "video");
                                    intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                                    intent.putExtra("from_screen", OneChatFragment.class.getSimpleName());
                                    context.startActivity(intent);
                                }
                            }, contact, contact.getCryptViserFullName(), true);
                } else {
                    Toast.makeText(context, R.string.permission_video_call, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(context, R.string.already_in_call, Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    private MenuItem menuItem;
    @Nullable
    private MenuItem menuItemLock;
    @Nullable
    private MenuItem menuItemHide;

    @Nullable
    private MenuItem menuItemSilent;

    @Nullable
    private MenuItem blockchainTransaction;
    @Nullable
    private MenuItem start_call;

    private void setHideMenuTitle(MenuItem menuItem) {
        // A non-empty hide hash means the chat is hidden, so the item offers to unhide it.
        if (contact.getHideHash() != null && !contact.getHideHash().isEmpty()) {
            menuItem.setTitle(R.string.unhide_chat);
        } else {
            menuItem.setTitle(R.string.hide_chat);
        }
    }

    private void changeLockedValue() {
        // A non-empty lock hash means the chat is locked, so the item offers to unlock it.
        if (contact.getLockHash() != null && !contact.getLockHash().isEmpty()) {
            menuItemLock.setTitle(R.string.Unlock);
        } else {
            menuItemLock.setTitle(R.string.Lock);
        }
    }

    private void onMenuItemSetRingtone() {
        if (mListener != null) {
            mListener.onSetRingToneClick(contact, OneChatFragment.class);
        }
    }

    private void onMenuItemChatBackground() {
        if (mListener != null) {
            mListener.onSetBackgroundClick(contact, OneChatFragment.class);
        }
    }

    private void onStartCall() {
        // The call callback is moved onto the UI thread before starting the call screen, which
        // opens only on success.
        Timber.d("onStartCall");
        XMPPChatManager.getInstance().getLinPhoneManager().call((resp, result) -> getActivity().runOnUiThread(() -> {
            if (true == resp) {
                Intent intent = new Intent(context, ExternalCallActivity.class);
                intent.putExtra("state", "audio");
                intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                intent.putExtra("from_screen", OneChatFragment.class.getSimpleName());
                context.startActivity(intent);
            }
        }), contact, contact.getCryptViserFullName(), false);
    }

    /**
     * Click to Hide.
     */
    private void onClickHide() {
        if (contact.isHiddenChat()) {
            showUnHideChatDialog();
        } else {
            showHideChatDialog();
        }
    }

    /**
     * Click to Lock.
     */
    private void onClickLock() {
        if (contact.isLockingChat()) {
            showUnlockChatDialog(true);
        } else {
            showLockChatDialog();
        }
    }

    /**
     * Click to mute.
     */
    private void onClickMute() {
        // Flips the mute setting in the database and in memory. The menu title is updated one
        // second later.
        boolean isSilent = contact.isSilent();
        DBContactUtils.setSilent(!isSilent, contact.getId());
        contact.setSilent(!isSilent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contact.isSilent()) {
                    menuItemSilent.setTitle(R.string.Unmute);
                } else {
                    menuItemSilent.setTitle(R.string.Mute);
                }
            }
        }, 1000);
    }

    /**
     * Click to get Galleries.
     */
    private void onClickGallery(int currentposition, String messageID) {
        // Adds the gallery fragment over content_root on the back stack. An empty messageID, as
        // from the menu, opens at position 0 with no target message.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ChatMediaGallery chatMediaGallery = new ChatMediaGallery();
        Bundle secondBundle = new Bundle();
        secondBundle.putString("id", contact.getId());
        secondBundle.putInt("position", currentposition);
        secondBundle.putString("messageID", messageID);
        chatMediaGallery.setArguments(secondBundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_root, chatMediaGallery, "ChatMediaGallery");
        fragmentTransaction.addToBackStack("ChatMediaGallery");
        fragmentTransaction.commit();
    }

    private void openSharedLocation(double latitude, double longitude) {
        // Adds a map fragment for the given coordinates over content_root, with slide transitions
        // and a back-stack entry.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ChatSharedLocation chatSharedLocation = new ChatSharedLocation();
        chatSharedLocation.setEnterTransition(new Slide(Gravity.RIGHT));
        chatSharedLocation.setExitTransition(new Slide(Gravity.LEFT));
        Bundle secondBundle = new Bundle();
        secondBundle.putDouble("latitude", latitude);
        secondBundle.putDouble("longitude", longitude);
        chatSharedLocation.setArguments(secondBundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_root, chatSharedLocation, "ChatSharedLocation");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Click to get Files.
     */
    private void onClickFiles() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ChatDocList chatDocList = new ChatDocList();
        chatDocList.setEnterTransition(new Slide(Gravity.RIGHT));
        chatDocList.setExitTransition(new Slide(Gravity.LEFT));
        Bundle secondBundle = new Bundle();
        secondBundle.putString("id", contact.getId());
        chatDocList.setArguments(secondBundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_root, chatDocList, "ChatDocList");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Click to get Help.
     */
    private void onClickHelp() {
        Toast.makeText(context, "Not implemented", Toast.LENGTH_SHORT).show();
    }

    private void onClickPrivacy() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        UserProfilePrivacyFragment chatPrivacyFragment = new UserProfilePrivacyFragment();
        Bundle secondBundle = new Bundle();
        secondBundle.putString(ContactHelper.INTENT_CONTACT, contact.getId());
        secondBundle.putSerializable(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        chatPrivacyFragment.setArguments(secondBundle);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_root, chatPrivacyFragment).addToBackStack("UserProfilePrivacyFragment").commit();
    }

    private void showBlockChainDialog(AccountPublicKeyInfo accountPublicKeyInfo) {
        // Shows the block number, witness name and timestamp from the lookup in a dialog that can
        // be closed. The footer link opens a web page.
        int layout = R.layout.custom_blockchain_history_dialog;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(layout, null, false);
        builder.setView(alertLayout);
        Button btnAlertClose = (Button) alertLayout.findViewById(R.id.btnAlertClose);
        CustomTextView mTvTime = (CustomTextView) alertLayout.findViewById(R.id.mTvTime);
        CustomTextView mTvWitness = (CustomTextView) alertLayout.findViewById(R.id.mTvWitness);
        CustomTextView mTvBlockId = (CustomTextView) alertLayout.findViewById(R.id.mTvBlockId);
        CustomTextView mTvAlertAppWebsite = (CustomTextView) alertLayout.findViewById(R.id.mTvAlertAppWebsite);
        ImageView mIvAlertCancel = (ImageView) alertLayout.findViewById(R.id.mIvAlertCancel);
        mTvBlockId.setText(String.format(getResources().getString(R.string.block_id), accountPublicKeyInfo.getBlockNumber()));
        mTvWitness.setText(String.format(getResources().getString(R.string.witness), accountPublicKeyInfo.getWitnessName()));
        mTvTime.setText(String.format(getResources().getString(R.string.time), accountPublicKeyInfo.getTimeStamp()));
        final android.support.v7.app.AlertDialog dialog = builder.create();

        mTvAlertAppWebsite.setOnClickListener(
                v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/")))
        );
        btnAlertClose.setOnClickListener(v -> dialog.cancel());
        mIvAlertCancel.setOnClickListener(v -> dialog.cancel());
        dialog.show();
    }

    /*
     * Show hide chat dialog
     */
    private void showHideChatDialog() {
        UIUtils.showHideChatDialog(contact, context, true, this, null);
    }

    /*
     * Show unhide chat dialog
     */
    private void showUnHideChatDialog() {
        UIUtils.showUnhideChatDialog(contact, context, true, this);
    }

    /*
     * Show Lock chat dialog
     */
    private void showLockChatDialog() {
        UIUtils.showLockChatDialog(contact, context, -1, this);
    }

    /*
     * Show Unlock chat dialog
     */
    private void showUnlockChatDialog(boolean disablelocking) {
        UIUtils.showUnlockChatDialog(contact, context, null, -1, null, false, this, disablelocking, true);
    }

    private void hideChatMenu(boolean animate) {
        // In animated mode, each visible menu is hidden when a small translation animation ends.
        // Otherwise both are hidden at once.
        if (animate) {
            if (rlChatMenu.getVisibility() == View.VISIBLE) {
                rlChatMenu.animate().translationYBy(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlChatMenu.setVisibility(View.GONE);
                    }
                }).start();
            }
            if (stvBombTime.getVisibility() == View.VISIBLE) {
                stvBombTime.animate().translationYBy(1.0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        stvBombTime.setVisibility(View.GONE);
                    }
                }).start();
            }
        } else {
            rlChatMenu.setVisibility(View.GONE);
            stvBombTime.setVisibility(View.GONE);
        }
    }

    private void setupAndStartAudioRecorder() {
        // Records AAC in an MPEG-4 container at 44100 Hz and 96000 bit/s into a new file from
        // CVFileUtils. The start time is used for the duration in stopRecording. A failure before
        // start is logged, and no tick timer is started.
        try {
            audioFile = CVFileUtils.getNewAudioFile(context, "mp3");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(SAMPLING_RATE);
            recorder.setAudioEncodingBitRate(BIT_RATE);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            audioRecordStart = System.currentTimeMillis();
            startTimer();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void startTimer() {
        // Ticks once a second after a one-second delay, on the Timer thread. At 60 the seconds
        // wrap into minutes, so tick 61 shows "01 : 01". Each tick also sends the recording notice
        // through userVoice's throttle.
        voiceTimer = new Timer();
        seconds = 0;
        minute = 0;
        voiceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                seconds++;
                if (seconds == 60) {
                    seconds = 0;
                    minute++;
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> vRecording.setText(String.format(Locale.US, "%02d : %02d", minute, seconds)));
                }
                userVoice();
            }
        }, 1000L, 1000L);
    }

    private void deleteRecording() {
        // The recorder is released only when the file was actually deleted. A null file or
        // recorder is caught and logged.
        try {
            if (audioFile.delete()) {
                recorder.release();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void stopRecording() {
        // Releases the recorder, stops the timer and sends the file only if the duration in whole
        // seconds is above 0. For example, 1500 ms is sent, while 900 ms gives 900 / 1000 = 0 and
        // nothing is sent. The millisecond duration is passed on as the media duration.
        long duration;
        if (recorder != null) {
            duration = System.currentTimeMillis() - audioRecordStart;
            Timber.d("duration = " + duration);
            recorder.release();
        } else {
            duration = 0L;
        }
        if (voiceTimer != null) {
            voiceTimer.cancel();
        }
        if (duration / 1000L > 0L) {
            sendFileMessage(audioFile, "", typeMessage.AUDIO.toInt(), (int) duration, (int) audioFile.length(), "");
            addRecordingToMediaLibrary();
        }
    }

    private String getMimeType(String path) {
        // Looks the type up by extension alone. For example, "/x/report.pdf" gives
        // "application/pdf", and a path with no known extension yields null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        UIUtils.setupUI(Objects.requireNonNull(getActivity()), llChatForm);
    }

    @Override
    public void onResume() {
        // Restarts screenshot detection, tells the notification center to hold notifications for
        // this contact, and clears the ones already shown.
        super.onResume();
        isActivityPaused = false;
        screenshotDetect.onStart();
        blockListener(contact);
        clearNotification();
    }

    private void startUnLock() {
        // Shows the unlock dialog once for a locked contact. isShowDialogUnlock prevents a second
        // dialog.
        if (contact != null && contact.getLockHash() != null) {
            if (!isShowDialogUnlock) {
                showUnlockChatDialog(contact);
            }
        }
    }


    @Override
    public boolean onRestart() {
        // Acts only after the home key, as reported by this fragment's receiver or by
        // ApplicationOwner. It asks for unlock, reloads gallery data when storage read is granted,
        // clears both flags and returns true. Otherwise it returns false.
        if (isHomeKeyPressed || ApplicationOwner.getInstance().isHomeKeyPressed()) {
            startUnLock();
            String packageName = getContext().getPackageName();
            if (getContext().getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, packageName) == PackageManager.PERMISSION_GRANTED) {
                LoadMediaGalleryData.getInstance().loadData(context, false);
            }
            ApplicationOwner.getInstance().setHomeKeyPressed(false);
            isHomeKeyPressed = false;
            return true;
        }
        return false;
    }

    private void stopUserInteractionHandler() {
        userInteractionHandler.removeCallbacks(chatLocked);
    }

    private void startUserInteractionHandler() {
        // Posts chatLocked to run after 2 * 60 * 1000 = 120000 ms, which is two minutes.
        userInteractionHandler.postDelayed(chatLocked, 2 * 60 * 1000);
    }

    private void restartUserInteractionHandler() {
        // Applies only to locked chats with no unlock dialog showing. Removing the callback first
        // keeps a single pending timeout.
        if (contact != null && contact.getLockHash() != null) {
            if (!isShowDialogUnlock) {
                stopUserInteractionHandler();
                startUserInteractionHandler();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler userInteractionHandler = new Handler();

    /*
     *  shows Unlock chat dialog
     */
    private void showUnlockChatDialog(Contact contact) {
        isShowDialogUnlock = true;
        UIUtils.showUnlockChatDialog(contact, context, null, -1, null, false, this, false, true);
    }

    @Override
    public void onPause() {
        // Resets the unread count in the database, lets notifications for this contact through
        // again by passing null, and stops screenshot detection.
        super.onPause();
        DBContactUtils.setUnreadMessage(0, contact.getId());
        blockListener(null);
        isActivityPaused = true;
        screenshotDetect.onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onShowKeyboard() {
        hideChatMenu(false);
        return true;
    }

    @Override
    public boolean onHideKeyboard() {
        if ((tasksFlags & 1) == 1 || showSoftInputOnPlus) {
            clickPlus();
            showSoftInputOnPlus = false;
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Toast.makeText(context, "conf2", Toast.LENGTH_SHORT).show();
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(context, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(context, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.e("onActivityResult : Root activity : resultCode : " + resultCode + ", resultCode: " + resultCode);
        // Result code 21 from any child is passed up to the activity with the wallet tab indexes
        // and the contact, and the chat then closes. All other results are routed by request code.
        if (resultCode == 21) {
            Intent intent = new Intent();
            intent.putExtra("BOTTOM_TAB_INDEX", 3);
            intent.putExtra("PAGER_TAB_INDEX", 2);
            intent.putExtra("Contact", contact);
            getActivity().setResult(21, intent);
            getActivity().onBackPressed();
            return;
        }
        switch (requestCode) {
            case CVConstants.REQUEST_SET_RINGTONE_CODE:
                String name = com.mimero.crypviser.cvuicommon.Utils.setRingtone(context, contact,
                        resultCode, data);
                if (!TextUtils.isEmpty(name) && contact != null) {
                    contact.setMessageRingtoneName(name);
                }
                break;
            case CVConstants.REQUEST_SET_BACKGROUND:
                int noImage = com.mimero.crypviser.cvuicommon.Utils.setChatBackground(contact, resultCode, data);
                // The background is reloaded only when the helper returns a positive value.
                if (noImage > 0) {
                    setBackgroundImage();
                }
                break;
            // The files and the gallery pickers both use REQUEST_SELECT_PIC.
            case CVConstants.REQUEST_SELECT_PIC:
                sharePicture(resultCode, data);
                break;
            case CVConstants.REQUEST_SELECT_LOCATION:
                shareLocation(resultCode, data);
                break;
        }
    }

    private void sharePicture(final int resultCode, final Intent data) {
        // Sends each selected item as its own file message with its caption, type, duration and
        // size. A missing caption becomes an empty string.
        if (data != null) {
            Objects.requireNonNull(getActivity());
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<MediaModel> mediaModelList = (ArrayList<MediaModel>) data.getSerializableExtra("selectedImage");
                if (mediaModelList != null) {
                    for (MediaModel mediaModel : mediaModelList) {
                        mediaModel.setFileUploadAction(contact.getCryptViserFullName());
                        File filePath = new File(mediaModel.getMediaPath());
                        String mediaCaption = "";
                        if (mediaModel.getMediaCaption() != null) {
                            mediaCaption = mediaModel.getMediaCaption();
                        }
                        sendFileMessage(filePath, mediaCaption, mediaModel.getMediaType(), mediaModel.getVideoDuration(), mediaModel.getMediaSize(), "");
                    }
                }
            }
        }
    }


    private void shareLocation(final int resultCode, final Intent data) {
        if (data != null) {
            Objects.requireNonNull(getActivity());
            if (resultCode == Activity.RESULT_OK) {
                String latitude = data.getStringExtra("MAP_LATITUDE");
                String longitude = data.getStringExtra("MAP_LONGITUDE");
                String mMessage = data.getStringExtra("MAP_MESSAGE");
                // The message text is rebuilt as "latitude: X longitude: Y", replacing the
                // picker's MAP_MESSAGE, and onItemClickListener parses exactly this form back. The
                // preview URL fills the static_map_url resource with the coordinates twice.
                mMessage = "latitude: " + latitude + " longitude: " + longitude;
                String mediaFilePath, mediaFileUrl;
                mediaFileUrl = getResources().getString(R.string.static_map_url, latitude, longitude, latitude, longitude);
                mediaFilePath = null;
                long timestamp = TimeUtils.getTimeMillis();
                MessageWrapper messageWrapper = new MessageWrapper(mMessage, contact);
                messageWrapper.setMessageType(typeMessage.LOCATION.toInt());
                messageWrapper.setMediaFilePath(mediaFilePath);
                messageWrapper.setMediaFileURL(mediaFileUrl);
                messageWrapper.setSelfDescMessage(isSelfDescTimerEnabled);
                messageWrapper.setSelfDescTime(selectedTime);
                messageWrapper.setTimeDeleteMessage(selectedTime);
                messageWrapper.setTimestamp(timestamp);
                messageWrapper.setExtraInfoJson(Utils.getEncryptionExtraInfo(typeMessage.LOCATION.toInt()));
                messageWrapper.setMessageTextPush(getString(R.string.push_message_location));
                messageWrapper.sendMessage(true);
            }
        }
    }

    private void sendFileToService(final ArrayList<MediaModel> mediaModelList) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.ManagerBlockScreenshot screenshot) {
        secureFlag(screenshot.isBlock);
    }

    private void secureFlag(boolean isBlock) {
        // FLAG_SECURE makes the platform block screenshots and screen recording of the whole
        // activity window, not just this fragment. Clearing the flag allows capture again.
        if (isBlock) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onUserProfileFragmentInteraction("");
        }
    }

    @Override
    public boolean onUserInteraction() {
        return true;
    }

    @Override
    public void onItemClickListener(int position, int isClicked) {

    }

    @Override
    public void onItemClickListener(Message message, int flag) {
        Timber.d("onItemClickListener==================, flag: " + flag);
        if (flag == 1) {
            int messageType = message.getMediaType();
            String mMessage = message.getMessageText();

            if (multiSelectMessage) {
                editActionModeOnClick(message);
            } else if (messageType == typeMessage.IMAGE.toInt() ||
                    messageType == typeMessage.VIDEO.toInt() ||
                    messageType == typeMessage.IMAGEGIF.toInt() ||
                    messageType == typeMessage.DATAFILE.toInt() || messageType == typeMessage.AUDIO.toInt()) {
                // The user's own media opens directly. A peer's media goes through
                // openOrDownloadFile, which first downloads it if needed.
                if (message.isMine()) {
                    openMediaFile(message);
                } else {
                    openOrDownloadFile(message);
                }
            } else if (messageType == typeMessage.LOCATION.toInt()) {
                // Parses the text written by shareLocation. For "latitude: 52.1 longitude: 4.3",
                // cutting before "longitude:" and removing the label and spaces gives "52.1", and
                // removing "latitude: 52.1", the second label and the spaces gives "4.3".
                if (!mMessage.isEmpty()) {
                    String lati = mMessage.substring(0, mMessage.indexOf("longitude:")).replace("latitude:", "").replaceAll(" ", "");
                    String longi = mMessage.replace("latitude: " + lati, "").replace("longitude:", "").replaceAll(" ", "");
                    openSharedLocation(Double.parseDouble(lati), Double.parseDouble(longi));
                }
            } else if (messageType == typeMessage.WEBURL.toInt()) {
                // insertHttpIfRequired is applied before the link is opened. Failures, such as no
                // app to handle the link, are only printed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Utils.insertHttpIfRequired(mMessage)));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (messageType == typeMessage.DATAFILE.toInt()) {
                openFile(message);
            }
        } else if (flag == 2) {
            Log.e("message clicked pos", "pos : message : " + message.getId());
            // Starts the selection, or adds this message to it.
            editActionModeOnLongClick(message);
        } else if (flag == 3) {
            if (multiSelectMessage) {
                editActionModeOnClick(message);
            } else {
                // Scrolls to the quoted original when its row id is among the loaded rows.
                // Otherwise it asks the database how many messages lie above the original's
                // timestamp, and MessageCountAboveEvent then loads pages down to it.
                Long messageReplyId = message.getMessageReplyId();
                Message origMessageTemp = message.getOriginalMessage();
                Timber.d("messageReplyId: " + messageReplyId + ", origMessage: " + origMessageTemp);
                if (messageReplyId != 0 && origMessageTemp != null) {
                    Long origMessageRowId = origMessageTemp.getRowId();
                    Timber.d("rowid: " + origMessageRowId);
                    int pos = listRowIds.indexOf(origMessageRowId);
                    if (pos >= 0 && pos < listRowIds.size()) {
                        rvMessages.scrollToPosition(pos);
                    } else {
                        long origMessageTimeStamp = origMessageTemp.getTimestamp();
                        Timber.d("load data and jump to origMessageTimeStamp: " + origMessageTimeStamp);
                        DBMessageUtils.getNumberOfMessagesAbove(contact.getId(), origMessageTimeStamp);
                    }
                }
            }
        } else if (flag == 4) {
            if (!multiSelectMessage) {
                // Outside multi-select, a tap on a call entry offers to call back.
                if (message.getMediaType().intValue() == typeMessage.CALL.toInt().intValue()) {
                    createRequestConfirmationCall(message);
                }
            } else {
                editActionModeOnClick(message);
            }
        } else if (flag == 5) {
            Log.e("message clicked pos", "pos : message : " + message.getId());
            // A long press on a call entry starts selection just as it does for other rows.
            if (message.getMediaType().equals(typeMessage.CALL.toInt())) {
                editActionModeOnLongClick(message);
            }
        } else if (flag == 6) {
            int messageType = message.getMediaType();
            // The transfer button starts or cancels the transfer, for attachment types only.
            if (messageType == typeMessage.DATAFILE.toInt() ||
                    messageType == typeMessage.IMAGE.toInt() || messageType == typeMessage.VIDEO.toInt() ||
                    messageType == typeMessage.IMAGEGIF.toInt() || messageType == typeMessage.AUDIO.toInt()) {
                startOrCancelDownloadOrUpload(message);
            }
        }
    }

    @Override
    public void onSwipeRightCall(RecyclerView.ViewHolder holder) {
        // Swiping a row replies to it: the selection becomes that message, the reply bar is filled
        // and the keyboard opens. A negative adapter position, such as a row being removed, is
        // ignored.
        listSelectedMessage.clear();
        if (holder.getAdapterPosition() >= 0) {
            listSelectedMessage.add(chatAdapter.getItem(holder.getAdapterPosition()));
            Timber.d("onRightSwipe" + ", slected messages: " + listSelectedMessage.size() + ", " + listSelectedMessage);
            actionReplyClick();
            Utils.openKeyboard(context, edMessage);
        }
    }

    private void editActionModeOnClick(Message message) {
        // Self-destructing messages cannot be selected. When toggling leaves nothing selected,
        // multi-select ends together with the action mode.
        if (!isBombMessage(message)) {
            int selectCount = chatAdapter.selectMessages(message);
            actionMode.invalidate();
            if (selectCount > 0) {
                actionMode.setTitle("" + selectCount);
            } else {
                multiSelectMessage = false;
                actionMode.finish();
            }
        }
    }

    private void editActionModeOnLongClick(Message message) {
        // Ignored while the chat is disabled. startActionMode calls onCreateActionMode before it
        // returns, so actionMode is already set when invalidate runs here, and invalidate calls
        // onPrepareActionMode, which rebuilds listSelectedMessage and the menu.
        if (!contact.isCryptViserChats()) {
            return;
        }
        if (!isBombMessage(message)) {
            listSelectedMessage.clear();
            if (!multiSelectMessage) {
                getActivity().startActionMode(this);
            }
            multiSelectMessage = true;
            int selectCount = chatAdapter.selectMessages(message);
            actionMode.invalidate();
            if (selectCount > 0) {
                actionMode.setTitle("" + selectCount);
            } else {
                multiSelectMessage = false;
                actionMode.finish();
            }
        }
    }

    @Override
    public void onMessageViewed(Message message) {
        sendDeliveryReport(message, false);
    }

    private void sendDeliveryReport(final Message message, boolean buttonClick) {
        // Acts only on messages that have a stanza id and are still in the NewMessage state, so
        // each message is reported once. The stored state becomes MessageViewed when read receipts
        // are on and InvisibleMessage otherwise.
        if (Utils.isString(message.getStanzaId()) &&
                message.getDelivery() == DeliveryState.NewMessage.toInt()) {
            final int messageViewed = contact.isEnableReadReceipts() ? DeliveryState.MessageViewed.toInt() : DeliveryState.InvisibleMessage.toInt();
            SingleThreadExecutor.getInstance().submit(() -> {
                DBMessageUtils.setMessageStatus(message.getCorespondentId(), null, message.getId(), messageViewed, false);
                // Self-destructing messages are marked as displayed even without read receipts.
                // Downloaded ones are scheduled for deletion after their delete time in seconds,
                // so "30" gives 30000 ms with one-second ticks.
                if (contact.isEnableReadReceipts() || isBombMessage(message)) {
                    XMPPChatManager.getInstance().markMessageAsDisplayed(contact.getAccount(), message.getStanzaId());
                }
                if (isBombMessage(message) && message.isFileDownloaded()) {
                    int progressTime = Utils.parseInt(message.getDeleteTime());
                    SelfDistructionController.getInstance(null).scheduleForDeletion(message.getId(), contact.getId(), message, progressTime * 1000, 1000L, 1000L, 0L);
                }
            });
            // Viewing by scrolling counts the badge down. The scroll-down button passes true and
            // resets the badge itself.
            if (!buttonClick) {
                if (unreadMessageCount > 0) {
                    unreadMessageCount = unreadMessageCount - 1;
                    unreadMessageIdMap.remove(message.getId());
                    if (unreadMessageCount > 0) {
                        mIvScrollDownText.setVisibility(View.VISIBLE);
                        mIvScrollDownText.setText("" + unreadMessageCount);
                    } else {
                        mIvScrollDownText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * A message self-destructs when its delete time parses to a positive integer. Empty text, or
     * text such as "abc", counts as 0.
     */
    private boolean isBombMessage(Message msg) {
        int selfDescTime;
        try {
            selfDescTime = !Utils.isString(msg.getDeleteTime()) ? 0 : Integer.parseInt(msg.getDeleteTime());
        } catch (Exception e) {
            Timber.e(e);
            selfDescTime = 0;
        }
        return selfDescTime > 0;
    }

    private void blockListener(Contact contact) {
        // A contact blocks that contact's notifications while the chat is open, and null releases
        // the block.
        CVNotificationCenter.getInstance().blockNotification(contact);
    }

    private void clearNotification() {
        // Asks the notification receiver to clear notifications for this contact's user name.
        Intent intent = new Intent(getActivity(), CVNotificationBroadcastReceiver.class);
        intent.setAction("com.mimero.crypviser.cvuicommon.CVNotificationCenter.clear_notification");
        intent.putExtra("contact", contact.getCryptViserUserName());
        getActivity().sendBroadcast(intent);
    }

    /**
     * When the list nears its top, loads one more page. The offset is the number of messages not
     * yet loaded, so 500 total and 100 loaded give 400.
     */
    private EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener() {
        @Override
        public void onLoadMore(int totalItemsLoaded) {
            Timber.d("onLoadMore, totalItemsLoaded: " + totalItemsLoaded);
            long offset = totalMessages - totalItemsLoaded;
            loadNextData(1, offset, -1);
        }
    };
    /**
     * Row ids of listAllMessages in the same order, used to find a quoted original by row id.
     */
    private List<Long> listRowIds = new ArrayList<>();

    /**
     * Hides the scroll-down button and the badge at the bottom, which is when the last visible row
     * + 1 >= the row count, and shows the button anywhere else. During drag and fling, a floating
     * label shows the date of the first fully visible row.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            int totalItemsLoaded = linearLayoutManager.getItemCount();
            boolean isAtBottom = false;
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            if ((lastVisibleItem + 1) >= totalItemsLoaded) {
                isAtBottom = true;
            }
            if (totalItemsLoaded > 0 && isAtBottom) {
                mIvScrollDown.setVisibility(View.GONE);
                mIvScrollDownText.setVisibility(View.GONE);
            } else {
                mIvScrollDown.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            Timber.d("onScrollStateChanged newState = " + newState);
            if (RecyclerView.SCROLL_STATE_SETTLING == newState || RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                if (pos > -1 && pos < listAllMessages.size()) {
                    Message message = listAllMessages.get(pos);
                    String date = TimeUtils.getDatestamp(message.getTimestamp());
                    mTvMessageDate.setText(date);
                    mTvMessageDate.setVisibility(View.VISIBLE);
                }
                Timber.d("onScrollStateChanged pos = " + pos);
            } else {
                mTvMessageDate.setVisibility(View.INVISIBLE);
            }
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    private void onRvScroll() {
        // Registers both scroll listeners and starts the first page query with firstTimeLoad set,
        // also asking for the three recent own messages. The page arrives in MessageGetPagedEvent.
        rvMessages.addOnScrollListener(onScrollListener);
        firstTimeLoad = true;
        rvMessages.addOnScrollListener(scrollListener);
        startTime = System.currentTimeMillis();
        DBMessageUtils.getMessagesByPageAsync(contact.getId(), -1, PAGE_SIZE, totalMessages, -1, true, 3);
    }


    public void loadNextData(long noOfPages, long offset, long scrollTo) {
        // Requests noOfPages × 50 messages from the given offset. scrollTo is carried through to
        // MessageGetPagedEvent, where -1 means no jump.
        Timber.d("loadNextData, noOfPages: " + noOfPages + ", offset: " + offset);
        DBMessageUtils.getMessagesByPageAsync(contact.getId(), totalMessages, noOfPages * PAGE_SIZE, offset, scrollTo, false, 0);
    }

    private void loadDataAt(long position) {
        // position is the target's index in the whole history. With 500 total and 100 loaded, the
        // loaded rows are indices 400 to 499, so 450 is scrolled to directly. 120 lies 400 - 120 =
        // 280 above them, which rounds up to 6 pages: 300 rows are requested from offset 400, with
        // the jump to 120 carried along.
        int totalItemsLoaded = linearLayoutManager.getItemCount();
        Timber.d("loadDataAt, position: " + position + ", totalItemsLoaded: " + totalItemsLoaded + ", totalMessages: " + totalMessages);
        if (totalMessages == totalItemsLoaded) {
            rvMessages.scrollToPosition((int) position);
        } else if ((totalMessages - totalItemsLoaded) <= position) {
            scrollToPosition((int) position);
        } else {
            long positionDiff = (totalMessages - totalItemsLoaded) - position;
            long noOfPages = positionDiff / PAGE_SIZE;
            long addOne = positionDiff % PAGE_SIZE;
            Timber.d("loadDataAt, totalItemsLoaded: " + totalItemsLoaded + ", addOne? " + addOne);
            if (addOne != 0) {
                noOfPages += 1;
            }
            long offset = totalMessages - totalItemsLoaded;
            Timber.d("loadDataAt, noOfPages: " + noOfPages + ",offset: " + offset);
            loadNextData(noOfPages, offset, position);
        }
    }

    private void scrollToPosition(int position) {
        // Converts a history index into a list row. pages * 50 + remainder equals the loaded
        // count, so the row is loaded - (total - position). For example, 400 loaded, 500 total and
        // position 120 give 400 - 380 = 20.
        Timber.d("scrollToPosition, position: " + position);
        int totalItemsLoaded = linearLayoutManager.getItemCount();
        int pages = totalItemsLoaded / PAGE_SIZE;
        int addOne = totalItemsLoaded % PAGE_SIZE;
        Timber.d("scrollToPosition, totalItemsLoaded: " + totalItemsLoaded + ", pagesLoaded: " + pages + ", itemsInserted: " + addOne);
        long pos = pages * PAGE_SIZE + position - totalMessages + addOne;
        rvMessages.scrollToPosition((int) pos);
        Timber.d("scrollToPosition, pos: " + pos);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Timber.d("onCreateActionMode");
        multiSelectMessage = true;
        actionMode = mode;
        actionMode.getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Rebuilds listSelectedMessage from the adapter and then sets up the menu. Copy shows only
        // for text or link messages when the contact allows copying. Reply and edit show only for
        // a single message, and reply never for a call. Forward is hidden for calls, when the
        // contact disables forwarding, or when any attachment's transfer status is not 3.
        Timber.d("onPrepareActionMode");
        listSelectedMessage.clear();
        int listMessages = chatAdapter.getListSelectedMessages().size();
        for (int i = 0; i < listMessages; i++) {
            Message message = (Message) chatAdapter.getListSelectedMessages().get(i);
            listSelectedMessage.add(message);
        }
        Timber.d("onPrepareActionMode" + ", slected messages: " + listSelectedMessage.size() + ", " + listSelectedMessage);
        boolean isSingleType = true;
        boolean isMine = true;
        boolean isCallMessageIncluded = false;
        boolean isForward = true;
        for (int i = 0; i < listSelectedMessage.size(); i++) {
            Message message = listSelectedMessage.get(i);
            if (!message.isMine()) {
                isMine = false;
            }
            if (!message.getMediaType().equals(typeMessage.TEXT.toInt()) && !message.getMediaType().equals(typeMessage.WEBURL.toInt())) {
                isSingleType = false;
            }
            if (message.getMediaType().equals(typeMessage.CALL.toInt())) {
                isCallMessageIncluded = true;
            }
            if (Utils.isAttachment(message) && message.getFileTransferStatus() != 3) {
                isForward = false;
            }
        }
        if (isSingleType && contact.getEnableCopy() == csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt()) {
            menu.findItem(R.id.copy).setVisible(true);
        } else {
            menu.findItem(R.id.copy).setVisible(false);
        }
        if (listSelectedMessage.size() != 1) {
            menu.findItem(R.id.action_reply).setVisible(false);
            menu.findItem(R.id.action_edit).setVisible(false);
        } else {
            if (!isCallMessageIncluded) {
                menu.findItem(R.id.action_reply).setVisible(true);
            }
            if (isEditingMessageAllowed(isMine, listSelectedMessage.get(0).getDelivery(), listSelectedMessage.get(0).getId())) {
                menu.findItem(R.id.action_edit).setVisible(true);
            }
        }

        if (isCallMessageIncluded || contact.getEnableForward() == csmpMsgConnectionProto.StatusRequest.DisableForward.toInt() || !isForward) {
            menu.findItem(R.id.action_forward).setVisible(false);
        } else {
            menu.findItem(R.id.action_forward).setVisible(true);
        }
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Timber.d("onActionItemClicked");
        boolean isFinished = true;
        Timber.d("onActionItemClicked listSelectedMessage: " + listSelectedMessage.size());
        switch (item.getItemId()) {
            case R.id.action_delete:
                Timber.d("action_delete");
                actionDeleteClick();
                // the delete dialog finishes the action mode itself
                isFinished = false;
                break;
            case R.id.action_forward:
                Timber.d("action_forward");
                actionForwardClick();
                break;
            case R.id.action_edit:
                Message editMessage = getMessageFromSelectedList();
                if (editMessage != null) {
                    actionEditMessage(editMessage);
                }
                break;
            case R.id.action_reply:
                Timber.d("action_reply");
                actionReplyClick();
                break;
            case R.id.copy:
                Timber.d("copy");
                actionCopyClick();
                break;
            default:
                break;
        }
        if (isFinished) {
            mode.finish();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Timber.d("onDestroyActionMode");
        Timber.d("onDestroyActionMode listSelectedMessage: " + listSelectedMessage.size());
        multiSelectMessage = false;
        chatAdapter.clearSelectMessages();
    }

    @Override
    public void onLockClickSuccess(int tryCount, Contact contact) {
        changeLockedValue();
        getActivity().onBackPressed();
    }

    @Override
    public void onChatHide(boolean is, BitSet hash, String password) {
        getActivity().onBackPressed();
    }

    @Override
    public void unhideChatDialog(Contact contact) {
        contact.setHideHash(null);
        contact.setHiddenChat(false);
        DBContactUtils.saveHideHash(null, contact);
        FlurryHelper.logUnHideChatEvent("in_chat");
        setHideMenuTitle(menuItemHide);
    }

    @Override
    public void unlockChat(Contact contact, boolean shouldUnlock, boolean isPasswordCorrect, int tryCount) {
        isShowDialogUnlock = false;
        if (shouldUnlock) {
            getActivity().onBackPressed();
        } else {
            if (isPasswordCorrect) {
                contact.setLockHash(null);
                contact.setLockingChat(false);
                DBContactUtils.saveLockHash(null, contact);
                FlurryHelper.logUnLockChatEvent("in_chat");
                changeLockedValue();
            }
        }
    }

    public Message getMessageFromSelectedList() {
        return !listSelectedMessage.isEmpty() ? listSelectedMessage.get(0) : null;
    }

    /**
     * True when the extra-info JSON holds a non-empty encryption.file value, as in
     * {"encryption":{"file":"x"}}. Empty text, text that fails to parse, or missing keys give
     * false.
     */
    private boolean isEncrypted(String messageJson) {
        String cipheredFileName = "";
        if (Utils.isString(messageJson)) {
            try {
                JSONObject obj = new JSONObject(messageJson);

                obj = obj.getJSONObject("encryption");

                cipheredFileName = obj.getString("file");
                Timber.d("isEncrypted : file : " + cipheredFileName);
            } catch (JSONException e) {
                e.printStackTrace();
                Timber.e(e);
            }
        }
        return Utils.isString(cipheredFileName);
    }

    /**
     * Only the user's own messages can be edited, and only if found in the recent queue, of text,
     * image, video or GIF type, with a delivery state of at least 3 and not 7. The loop stops at
     * the match, so the type checked is the match's own. For example, state 5 passes, while 2 or 7
     * do not.
     */
    private boolean isEditingMessageAllowed(boolean isMine, int delivery, String id) {
        boolean isComposing = false;
        boolean isFound = false;
        if (isMine) {
            if (circularQueue != null) {
                for (int i = 0; i < circularQueue.getMaxSize(); i++) {
                    Message message = circularQueue.get(i);

                    if (message != null) {
                        int mediaType = message.getMediaType();
                        isComposing = mediaType == typeMessage.TEXT.toInt()
                                || mediaType == typeMessage.IMAGE.toInt()
                                || mediaType == typeMessage.VIDEO.toInt()
                                || mediaType == typeMessage.IMAGEGIF.toInt();
                        isFound = id.equals(message.getId());
                        if (isFound) {
                            break;
                        }
                    }
                }
            }
            return isComposing && delivery >= 3 && delivery != 7 && isFound;
        } else {
            return false;
        }
    }


}
