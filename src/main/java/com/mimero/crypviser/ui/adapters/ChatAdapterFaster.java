/*
 * Binds a chat conversation's messages to RecyclerView rows. Each row's bubble layout is chosen
 * from the message's media kind and sender, and rows are then updated in place through typed
 * payload lists for transfer progress, self-destruct countdowns, delivery ticks and audio
 * playback. The caller supplies the data with setList: a message list, a parallel list of
 * show-date flags, and an id-to-message map that getMessageIndex uses to turn ids back into row
 * positions, so all three must describe the same messages. Clips play through one
 * AudioPlayerController at a time, whose callbacks feed play-status payloads back into the rows. A
 * separate MediaPlayer plays short notification sounds, and encrypted audio is decrypted to a
 * separate file on a background task before it plays.
 */
package com.mimero.crypviser.ui.adapters;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.AudioPlayerController;
import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.imagecache.CVImageLoader;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.adapters.viewHolder.AudioViewHolder;
import com.mimero.crypviser.ui.adapters.viewHolder.BaseViewHolder;
import com.mimero.crypviser.ui.adapters.viewHolder.DataFileViewHolder;
import com.mimero.crypviser.ui.adapters.viewHolder.ImageViewHolder;
import com.mimero.crypviser.ui.adapters.viewHolder.MissedCallViewHolder;
import com.mimero.crypviser.ui.adapters.viewHolder.ScreenshotViewHolder;
import com.mimero.crypviser.ui.adapters.viewHolder.TextViewHolder;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;
import com.mimero.crypviser.Utils.CVConstants;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

/**
 * Implements the playback listener so that AudioPlayerController reports a clip's start, progress,
 * completion and stop back here, where each event becomes a TYPE_FILE_PLAYED_STATUS payload for
 * the matching row.
 */
public class ChatAdapterFaster extends RecyclerView.Adapter<BaseViewHolder> implements AudioPlayerController.IAudioPlaybackListener {
    private Context context;
    private Contact contact;
    /**
     * Rows in display order: adapter position i shows message i, and listShowDate must hold a flag
     * at the same index because every full bind reads both.
     */
    private List<Message> messagesList = new ArrayList<Message>();
    private List<Boolean> listShowDate = new ArrayList<>();
    /**
     * Maps a message id to the same Message objects held in messagesList. getMessageIndex looks an
     * id up here and then calls indexOf, so an id missing from the map yields -1 even when the
     * message is in the list.
     */
    private Map<String, Message> messageIdHashMap = new HashMap<>();
    /**
     * Static, so the selection is shared by every instance of this adapter. selectMessages toggles
     * entries and clearSelectMessages empties it.
     */
    public static List<Message> selectedMessagesList = new ArrayList<Message>();

    /**
     * Null whenever no clip is active. playAudio creates it on demand and the completion and stop
     * callbacks drop it, so each clip started after a completion gets a fresh controller.
     */
    private AudioPlayerController audioPlayerController;
    private OnChatItemClickListener listener;
    private IMessageViewedListener messageViewedListener;

    /**
     * Payload kinds: the first element of a partial-update list is one of these, and the payload
     * onBindViewHolder reads the rest of the list according to it. TYPE_SELF_DESC and
     * TYPE_FILE_PLAYED also double as the low-bit values that onCreateViewHolder treats as own
     * messages.
     */
    public static final int TYPE_FILE = 0;
    public static final int TYPE_SELF_DESC = 1;
    public static final int TYPE_DELIVERY_STATUS = 2;
    public static final int TYPE_FILE_PLAYED = 3;
    /**
     * Only updateAudioFilePlayStatus builds this payload: [4, isPlaying, max, progress], with max
     * and progress as longs and -1 meaning leave that value unchanged.
     */
    private static final int TYPE_FILE_PLAYED_STATUS = 4;

    /**
     * Plays the short notification sounds only, since clip playback goes through
     * audioPlayerController. quit releases it and sets it to null, and startPlaying then creates a
     * new one.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    public static final int RES_NULL_IMAGE = R.drawable.placeholder_big;
    /**
     * Starts at -1, which disables both position checks at the top of the full onBindViewHolder.
     */
    private int newPos = -1;
    /**
     * Id of the clip last reported as started or progressing; set back to null on completion or
     * stop.
     */
    private String playingMessageId = null;

    /**
     * The RecyclerView is used only for its context, which canPlayNotificationSounds later casts
     * to MyBaseActivity, so the list must live in such an activity. Rows stay empty until setList
     * is called.
     */
    public ChatAdapterFaster(RecyclerView rvChat, Contact contact,
                             OnChatItemClickListener listener,
                             IMessageViewedListener messageViewedListener) {
        this.context = rvChat.getContext();
        this.listener = listener;
        this.messageViewedListener = messageViewedListener;
        open(contact);
    }

    // Find the proper file view file type by filePath and set to imgMediaType
    public static void setMediaTypeImage(String filePath, ImageView imgMediaType) {
        Timber.e("file extension :" + filePath);
        // Matching uses case-sensitive contains, so the extension may appear anywhere in the path.
        // "a.pdf.txt" shows the PDF thumbnail because .pdf is tested first, and "REPORT.PDF" gets
        // the folder thumbnail. A .docx path already matches .doc, which uses the same drawable.
        if (filePath != null && filePath.length() > 0) {
            if (filePath.contains(".pdf")) {
                imgMediaType.setImageResource(R.drawable.thumb_pdf);
            } else if (filePath.contains(".doc")) {
                imgMediaType.setImageResource(R.drawable.thumb_doc);
            } else if (filePath.contains(".docx")) {
                imgMediaType.setImageResource(R.drawable.thumb_doc);
            } else if (filePath.contains(".txt")) {
                imgMediaType.setImageResource(R.drawable.thumb_txt);
            } else {
                imgMediaType.setImageResource(R.drawable.thumb_folder);
            }
        } else {
            imgMediaType.setImageResource(R.drawable.thumb_folder);
        }
    }

    /**
     * Only stores the contact; holders created later receive it from this field.
     */
    private void open(Contact contact) {
        this.contact = contact;
    }

    /**
     * Stores the caller's collections by reference and does not notify, so the caller must call a
     * notify method afterwards, and later changes the caller makes to these collections are seen
     * here directly. The list, the date flags and the map must stay in step: binds index
     * listShowDate by row, and payload updates find rows through the map.
     */
    public void setList(List<Message> messagesList,
                        Map<String, Message> messageIdHashMap,
                        List<Boolean> listShowDate) {
        this.messagesList = messagesList;
        this.messageIdHashMap = messageIdHashMap;
        this.listShowDate = listShowDate;
    }

    /**
     * Rebinds the row holding this message, which is found by a linear indexOf using Message
     * equality.
     */
    private void reviewMessage(Message message) {
        int index = messagesList.indexOf(message);
        this.notifyItemChanged(index);
    }

    private void stopPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void startPlaying(String soundName) {
        try {
            AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringtone = amanager.getRingerMode();
            if (ringtone != AudioManager.RINGER_MODE_NORMAL) {
                return;
            }

            // Stops and resets only while a sound is still playing, so a new notification cuts the
            // previous one short.
            stopPlaying();
            // The player is null after quit, so a sound requested later still gets a player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            Uri myUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + soundName);
            mediaPlayer.setDataSource(context, myUri);
            mediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());
            mediaPlayer.setOnCompletionListener(mediaPlayer -> mediaPlayer.reset());
            mediaPlayer.prepare();
        } catch (Exception ignored) {
        }
    }

    /**
     * Call when the chat screen goes away: it stops any clip and releases the notification player.
     * Both fields become null, so a later playAudio or startPlaying creates fresh players.
     */
    public void quit() {
        if (audioPlayerController != null) {
            audioPlayerController.stop();
            audioPlayerController = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only reacts with a sound and adds nothing to messagesList, so the caller must update the
     * collections passed to setList and notify. Own messages are silent, and incoming ones sound
     * only while the activity is started.
     */
    public void addNewMessage(DBMessageUtils.MessageInsertEvent event) {
        if (!event.message.isMine()) {
            // play notification sound
            if (canPlayNotificationSounds()) {
                startPlaying("message_received");
            }
        }
    }

    /**
     * Assumes a non-empty list, since an empty one throws IndexOutOfBoundsException. Together with
     * getTimeLastMessage it gives the time span of the loaded messages.
     */
    public long getTimeFirstMessage() {
        return messagesList.get(0).getTimestamp();
    }

    public long getTimeLastMessage() {
        return messagesList.get(messagesList.size() - 1).getTimestamp();
    }

    /**
     * Forwards to the listener given to the constructor, which must not be null.
     */
    public void handleUnreadMessage(Message message){
        Timber.d("handleUnreadMessage");

        messageViewedListener.onMessageViewed(message);
    }

    // View type: media kind shifted left by 2, lowest bit set for own messages
    @Override
    public int getItemViewType(int position) {
        int delta = 0;
        Message currentMessage = messagesList.get(position);
        Message previousMessage = null;

        if (position > 0) {
            // not the first message
            previousMessage = messagesList.get(position - 1);
        }

        if (previousMessage != null) {
            boolean differentSenderMessage = previousMessage.isMine() != currentMessage.isMine();
        }

        // Only one branch runs and delta starts at 0, so delta becomes the number listed, and
        // media kinds not listed keep 0. An own IMAGE message gives delta 2 and type (2 << 2) | 1
        // = 9; an incoming AUDIO message gives 3 << 2 = 12.
        if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.TEXT.toInt())) {
            delta |= 1;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
            delta |= 2;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.AUDIO.toInt())) {
            delta |= 3;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
            delta |= 4;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
            delta |= 5;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
            delta |= 6;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
            delta |= 7;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.CALL.toInt())) {
            delta |= 8;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.WEBURL.toInt())) {
            delta |= 10;
        } else if (currentMessage.getMediaType().equals(structMessageProto.typeMessage.USERTOOKSCREENSHOT.toInt())) {
            delta |= 11;
        }

        int type;
        // Bit 0 marks own messages and the media number sits above bit 1, leaving bit 1 clear.
        if (currentMessage.isMine()) {
            type = (delta << 2) | 1;
        } else {
            type = (delta << 2);
        }
        return type;
    }

    /**
     * Decodes the view type built by getItemViewType: the low two bits say whose message it is and
     * the remaining bits select the media kind. Type 9 gives low 9 & 3 = 1, which means mine, and
     * delta 9 >> 2 = 2, the own image bubble. A delta matching no case leaves the holder null.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Timber.e("ViewType : " + viewType);
        BaseViewHolder viewHolder = null;
        LayoutInflater mVi = LayoutInflater.from(parent.getContext());

        Timber.e("ViewType : " + viewType);

        // Checked before the bit decoding, because -1 & 3 is 3 and would otherwise read as an own
        // message.
        if (viewType == -1) {
            View v = mVi.inflate(R.layout.chat_bubbles_plug_load, parent, false);
            return new PlugViewHolder(v);
        }

        int low = (viewType & 3);
        // A low value of 1 or 3 counts as an own message; 0 and 2 fall through to the incoming
        // layouts.
        boolean mine = (low == TYPE_SELF_DESC || low == TYPE_FILE_PLAYED);
        int delta = (viewType >> 2);

        View v;

        if (mine) {
            switch (delta) {
                case 1: {
                    v = mVi.inflate(R.layout.chat_bubble_message_mine, parent, false);
                    viewHolder = new TextViewHolder(v, context, contact, listener);
                    break;
                }
                case 2: {
                    v = mVi.inflate(R.layout.chat_bubble_image_mine, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.GONE);
                    break;
                }
                // Delta 9 gets the same plain text bubble as delta 1.
                case 9: {
                    v = mVi.inflate(R.layout.chat_bubble_message_mine, parent, false);
                    viewHolder = new TextViewHolder(v, context, contact, listener);
                    break;
                }
                // Web link bubble: the link preview replaces the message text. On own messages the
                // time label is also pinned to the right edge of the bubble.
                case 10: {
                    v = mVi.inflate(R.layout.chat_bubble_message_mine, parent, false);
                    v.findViewById(R.id.webUrlLayout).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.tv_chat_message).setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params;

                    TextView tvTime = (TextView) v.findViewById(R.id.tv_chat_time);
                    params = (RelativeLayout.LayoutParams) tvTime.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    tvTime.setLayoutParams(params);
                    viewHolder = new TextViewHolder(v, context, contact, listener);
                    break;
                }
                // Audio holders get their seek bar and play button listeners once, here at
                // creation, instead of on every bind. The listeners read viewHolder.chatMessage
                // when an event fires, so they follow whatever message the holder is later bound
                // to.
                case 3: {
                    v = mVi.inflate(R.layout.chat_bubble_audio_mine, parent, false);
                    viewHolder = new AudioViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mTvAudioTime).setVisibility(View.VISIBLE);
                    initAudioControls((AudioViewHolder) viewHolder);
                    break;
                }
                // Video reuses the image bubble with the play overlay visible; the image, location
                // and GIF bubbles hide it.
                case 4: {
                    v = mVi.inflate(R.layout.chat_bubble_image_mine, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    v = mVi.inflate(R.layout.chat_bubble_image_mine, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.GONE);
                    break;
                }
                // Calls use the missed-call layout for both senders, matching the incoming case.
                case 8: {
                    v = mVi.inflate(R.layout.chat_bubble_missed_call_layout, parent, false);
                    viewHolder = new MissedCallViewHolder(v, context, contact, listener, false);
                    break;
                }
                case 6: {
                    v = mVi.inflate(R.layout.chat_bubble_data_mine, parent, false);
                    viewHolder = new DataFileViewHolder(v, context, contact, listener);
                    break;
                }
                case 7: {
                    v = mVi.inflate(R.layout.chat_bubble_image_mine, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.GONE);
                    break;
                }
                // Screenshot notices also share one layout for both senders.
                case 11: {
                    v = mVi.inflate(R.layout.chat_screenshot_took, parent, false);
                    viewHolder = new ScreenshotViewHolder(v, context, contact, listener, true);
                    break;
                }
            }
        } else {
            switch (delta) {
                case 1: {
                    v = mVi.inflate(R.layout.chat_bubble_message_his, parent, false);
                    viewHolder = new TextViewHolder(v, context, contact, listener);
                    break;
                }
                case 9: {
                    v = mVi.inflate(R.layout.chat_bubble_message_his, parent, false);
                    viewHolder = new TextViewHolder(v, context, contact, listener);
                    break;
                }
                case 2: {
                    v = mVi.inflate(R.layout.chat_bubble_image_his, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.GONE);
                    break;
                }
                case 3: {
                    v = mVi.inflate(R.layout.chat_bubble_audio_his, parent, false);
                    viewHolder = new AudioViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mTvAudioTime).setVisibility(View.VISIBLE);
                    initAudioControls((AudioViewHolder) viewHolder);
                    break;
                }
                case 10: {
                    v = mVi.inflate(R.layout.chat_bubble_message_his, parent, false);
                    v.findViewById(R.id.webUrlLayout).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.tv_chat_message).setVisibility(View.GONE);
                    viewHolder = new TextViewHolder(v, context, contact, listener);
                    break;
                }
                case 4: {
                    v = mVi.inflate(R.layout.chat_bubble_image_his, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.VISIBLE);
                    break;
                }
                case 8: {
                    v = mVi.inflate(R.layout.chat_bubble_missed_call_layout, parent, false);
                    viewHolder = new MissedCallViewHolder(v, context, contact, listener, false);
                    break;
                }
                case 5: {
                    v = mVi.inflate(R.layout.chat_bubble_image_his, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.GONE);
                    break;
                }
                case 6: {
                    v = mVi.inflate(R.layout.chat_bubble_data_his, parent, false);
                    viewHolder = new DataFileViewHolder(v, context, contact, listener);
                    break;
                }
                case 7: {
                    v = mVi.inflate(R.layout.chat_bubble_image_his, parent, false);
                    viewHolder = new ImageViewHolder(v, context, contact, listener);
                    v.findViewById(R.id.mIvPlay).setVisibility(View.GONE);
                    break;
                }
                case 11: {
                    v = mVi.inflate(R.layout.chat_screenshot_took, parent, false);
                    viewHolder = new ScreenshotViewHolder(v, context, contact, listener, true);
                    break;
                }
            }
        }
        long endTime = System.currentTimeMillis();
        return viewHolder;
    }

    /**
     * The flag means "show the play drawable", not "is playing". Callers pass true when pausing
     * and pass the negation of the playing state on status updates, so a running clip shows the
     * pause drawable. Own messages use green drawables; incoming ones are white until the clip has
     * been played and grey afterwards.
     */
    private void updatePlayPauseIcon(AudioViewHolder holder, Message message, boolean isPlaying) {
        if (message.isMine()) {
            holder.audioPlayPause.setImageResource(isPlaying ? R.drawable.play_green : R.drawable.pause_green);
        } else {
            if (!message.getFileIsPlayed()) {
                holder.audioPlayPause.setImageResource(isPlaying ? R.drawable.play_white : R.drawable.pause_white);
            } else {
                holder.audioPlayPause.setImageResource(isPlaying ? R.drawable.play_grey : R.drawable.pause_grey);
            }
        }
    }

    /**
     * Marks the clip as played, in memory and in storage, only when its row is still found; a
     * message no longer in the list stays unmarked. The duration is sent as max, which makes the
     * payload branch reset the seek bar range.
     */
    @Override
    public void onAudioStarted(Message message, long duration) {
        playingMessageId = message.getId();
        boolean updateStatus = updateAudioFilePlayStatus(message, true, duration, -1);
        if (updateStatus) {
            message.setFileIsPlayed(true);
            DBMessageUtils.setMessageIsPlayed(message.getCorespondentId(), message.getId(), true, true);
        }
    }

    /**
     * Sends a partial update instead of a full rebind, so only the seek bar and play icon of the
     * row change. Returns false when the id cannot be found through the map and list, in which
     * case nothing is notified.
     */
    private boolean updateAudioFilePlayStatus(Message message, boolean isPlaying, long max, long progress) {
        boolean updated;
        int index = getMessageIndex(message.getId());
        if (-1 != index) {
            // The order matters: the payload branch reads element 1 as the playing flag, 2 as max
            // and 3 as progress, and casts 2 and 3 to long, which is why max and progress are long
            // parameters.
            List payloads = new ArrayList();
            payloads.add(TYPE_FILE_PLAYED_STATUS);
            payloads.add(isPlaying);
            payloads.add(max);
            payloads.add(progress);
            notifyItemChanged(index, payloads);
            updated = true;
        } else {
            updated = false;
        }
        return updated;
    }

    /**
     * Passes max -1 so the seek bar range set at start stays, and only the position moves.
     */
    @Override
    public void onAudioProgress(Message message, long progress) {
        playingMessageId = message.getId();
        updateAudioFilePlayStatus(message, true, -1, progress);
    }

    /**
     * Rewinds the row to 0, shows the play drawable and drops the controller, so the next tap on
     * any clip creates a new controller in playAudio.
     */
    @Override
    public void onAudioComplete(Message message, long progress) {
        playingMessageId = null;
        updateAudioFilePlayStatus(message, false, -1, 0);
        Timber.d("onAudioComplete : 0");
        audioPlayerController.stop();
        audioPlayerController = null;
    }

    /**
     * Applies the same row reset as completion, for a clip stopped because another one was
     * requested.
     */
    @Override
    public void stopAlreadyPlayingAudio(Message message, long progress) {
        playingMessageId = null;
        updateAudioFilePlayStatus(message, false, -1, 0);
        audioPlayerController.stop();
        audioPlayerController = null;
    }

    /**
     * Handles in-place updates sent through notifyItemChanged(index, list). Only the first payload
     * is read, and it must be a List whose first element is a TYPE_ constant. Layouts: TYPE_FILE
     * [0, progress, delivery, messageId], TYPE_SELF_DESC [1, lifeTime, messageId],
     * TYPE_DELIVERY_STATUS [2, delivery], TYPE_FILE_PLAYED [3], TYPE_FILE_PLAYED_STATUS [4,
     * isPlaying, max, progress]. With no payloads it falls back to the full bind through super.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            List object = (List) payloads.get(0);

            int type = 0;
            int progress = 0;
            int delivery = 0;
            // A first element that is not an Integer leaves type at 0, which is handled as
            // TYPE_FILE.
            if (object.get(0) instanceof Integer)
                type = (int) object.get(0);

            // Transfer progress and delivery default to 0 when their elements are null or not
            // Integers. The list must still hold at least three elements, because both are read
            // before the holder is checked.
            if (type == TYPE_FILE) {
                if (object.get(1) != null && object.get(1) instanceof Integer)
                    progress = (int) object.get(1);
                if (object.get(2) != null && object.get(2) instanceof Integer)
                    delivery = (int) object.get(2);

                if (holder instanceof ImageViewHolder) {
                    ImageViewHolder viewHolder = (ImageViewHolder) holder;
                    viewHolder.setProgressBar(viewHolder, progress, delivery, true);
                    // Image rows also take the message id as element 3 and look the row up again,
                    // rather than using position, to load the finished media once delivery reaches
                    // 3.
                    if (object.get(3) != null && object.get(3) instanceof String) {
                        String messageId = (String) object.get(3);
                        int index = getMessageIndex(messageId);
                        if (-1 != index) {
                            Message message = messagesList.get(index);
                            String fileName = message.getMessageMediaFile();
                            if (delivery == 3) {
                                if (message.getMediaType() == structMessageProto.typeMessage.IMAGE.toInt()) {
                                    Timber.d("loading img1: " + fileName);
                                    // The full image goes through CVImageLoader with the message's
                                    // encryption flags, because the stored file may be encrypted.
                                    CVImageLoader.getInstance().loadImage(Utils.isEncrypted(message.getMessageExtraInfo()),
                                            Utils.isBuggyEncryption(message.getMessageExtraInfo()),
                                            fileName, viewHolder.ivMediaImage);
                                } else if (message.getMediaType() == structMessageProto.typeMessage.IMAGEGIF.toInt()) {
                                    // GIFs are decoded straight from the file. A read failure is
                                    // only logged, and the row keeps its previous image.
                                    try {
                                        GifDrawable gifFromFile = new GifDrawable(fileName);
                                        viewHolder.ivMediaImage.setImageDrawable(gifFromFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else if (message.getMediaType() == structMessageProto.typeMessage.VIDEO.toInt()) {
                                    // Video thumbnails load only for own unencrypted videos, and
                                    // only from Picasso's cache or disk because of the offline
                                    // network policy.
                                    if (message.isMine()) {
                                        if (!Utils.isEncrypted(message.getMessageExtraInfo())) {
                                            Picasso.with(context)
                                                    .load("video:" + fileName)
                                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                                    .into(viewHolder.ivMediaImage);
                                        }
                                    }
                                }
                            }

                        }
                    }
                } else if (holder instanceof AudioViewHolder) {
                    AudioViewHolder viewHolder = (AudioViewHolder) holder;
                    viewHolder.setProgressBar(viewHolder, progress, delivery, position);
                } else if (holder instanceof DataFileViewHolder) {
                    DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                    viewHolder.setProgressBar(viewHolder, progress, delivery, position);
                }
            } else if (type == TYPE_SELF_DESC) {
                // Countdown tick: the remaining seconds are the message's delete time minus the
                // elapsed lifeTime, so a delete time of "30" with lifeTime 12 shows 18. The delete
                // time must parse as an integer here, or parseInt throws. Own messages get the red
                // bomb drawable and incoming ones the white one.
                int lifeTime = (int) object.get(1);
                int index = getMessageIndex((String) object.get(2));
                if (-1 != index) {
                    Message message = messagesList.get(index);
                    int timeRemain = Integer.parseInt(message.getDeleteTime()) - lifeTime;
                    if (timeRemain == 1) {
                        playSound();
                    }

                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder viewHolder = (ImageViewHolder) holder;
                        viewHolder.mTvSelfDescTime.setText(String.valueOf(timeRemain));
                        if (message.isMine()) {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
                        } else {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
                        }
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder viewHolder = (AudioViewHolder) holder;
                        viewHolder.mTvSelfDescTime.setText(String.valueOf(timeRemain));
                        if (message.isMine()) {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
                        } else {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
                        }
                    } else if (holder instanceof TextViewHolder) {
                        TextViewHolder viewHolder = (TextViewHolder) holder;
                        viewHolder.mTvSelfDescTime.setText(String.valueOf(timeRemain));
                        if (message.isMine()) {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
                        } else {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
                        }
                    } else if (holder instanceof DataFileViewHolder) {
                        DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                        viewHolder.mTvSelfDescTime.setText(String.valueOf(timeRemain));
                        if (message.isMine()) {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
                        } else {
                            viewHolder.mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
                        }
                    }
                }
            } else if (type == TYPE_DELIVERY_STATUS) {
                // Delivery change for the message at this position. The new state is also written
                // into the in-memory Message, so a later full bind shows it. Each state picks the
                // tick drawable placed to the right of the time label, and Waiting and NoInternet
                // share the waiting drawable.
                Message message = messagesList.get(position);
                String messageId = message.getId();
                delivery = (int) object.get(1);

                message.setDelivery(delivery);

                Timber.d(" onBindViewHolder, messageId: " + messageId + ", deliveryType: " + delivery);

                if (delivery == DeliveryState.Delivery.toInt()) {
                    // single check, server received
                    if (canPlayNotificationSounds()) {
                        // The ding sounds only while the activity is started, and not for edited
                        // messages, whose attribute has the MSG_ATTRIBUTE_EDIT bits set, so
                        // editing a sent message does not ding again.
                        boolean isEdited = (message.getMessageAttribute() & CVConstants.MSG_ATTRIBUTE_EDIT) == CVConstants.MSG_ATTRIBUTE_EDIT;
                        if (!isEdited) {
                            startPlaying("ding");
                        }
                    }

                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder imageViewHolder = (AudioViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
                    } else if (holder instanceof TextViewHolder) {
                        TextViewHolder textViewHolder = (TextViewHolder) holder;
                        textViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
                    } else if (holder instanceof DataFileViewHolder) {
                        DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                        viewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
                    }

                } else if (delivery == DeliveryState.MessageDelivered.toInt()) {
                    // double check, target received

                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder imageViewHolder = (AudioViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
                    } else if (holder instanceof TextViewHolder) {
                        TextViewHolder textViewHolder = (TextViewHolder) holder;
                        textViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
                    } else if (holder instanceof DataFileViewHolder) {
                        DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                        viewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
                    }
                } else if (delivery == DeliveryState.MessageViewed.toInt()) {
                    // target viewed
                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder imageViewHolder = (AudioViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
                    } else if (holder instanceof TextViewHolder) {
                        TextViewHolder textViewHolder = (TextViewHolder) holder;
                        textViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
                    } else if (holder instanceof DataFileViewHolder) {
                        DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                        viewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
                    }

                } else if (delivery == DeliveryState.Waiting.toInt()) {
                    // server not receive, clock means waiting
                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder imageViewHolder = (AudioViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    } else if (holder instanceof TextViewHolder) {
                        TextViewHolder textViewHolder = (TextViewHolder) holder;
                        textViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    } else if (holder instanceof DataFileViewHolder) {
                        DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                        viewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    }
                } else if (delivery == DeliveryState.NoInternet.toInt()) {
                    // clock means offline
                    if (holder instanceof ImageViewHolder) {
                        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                        imageViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    } else if (holder instanceof AudioViewHolder) {
                        AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                        audioViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    } else if (holder instanceof TextViewHolder) {
                        TextViewHolder textViewHolder = (TextViewHolder) holder;
                        textViewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    } else if (holder instanceof DataFileViewHolder) {
                        DataFileViewHolder viewHolder = (DataFileViewHolder) holder;
                        viewHolder.tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
                    }
                }

                //handle self destruction
                if (isBombMessage(message) && message.isMine() &&
                        delivery == DeliveryState.MessageViewed.toInt()) {
                    // Self-destruction is scheduled only once the recipient has viewed an own bomb
                    // message. The delete time is in seconds and is scheduled in milliseconds, so
                    // "10" becomes 10000.
                    int expireLifetime = Utils.parseInt(message.getDeleteTime());

                    SelfDistructionController
                            .getInstance(null)
                            .scheduleForDeletion(message.getId(),
                                    contact.getId(),
                                    message,
                                    expireLifetime * 1000,
                                    1000, 1000, 0);
                }
            } else if (type == TYPE_FILE_PLAYED) {
                // Marks an audio row as playing and shows the pause drawable; other holders ignore
                // this payload.
                if (holder instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                    Message message = messagesList.get(position);

                    audioViewHolder.isAudioPlaying = true;
                    updatePlayPauseIcon(audioViewHolder, message, false);
                }
            } else if (type == TYPE_FILE_PLAYED_STATUS) {
                // Applies a play-status payload from updateAudioFilePlayStatus. A max other than
                // -1, sent only when a clip starts, sets the seek bar range to 100 rather than to
                // the duration. A progress of -1 leaves the position alone. Completion sends
                // false, -1, 0, which rewinds the bar and shows the play drawable.
                if (holder instanceof AudioViewHolder) {
                    AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                    Message message = messagesList.get(position);
                    boolean isPlaying = (boolean) object.get(1);
                    long max = (long) object.get(2);
                    long audioProgress = (long) object.get(3);

                    if (audioViewHolder.audioSeekBar != null) {
                        if (-1 != max) {
                            audioViewHolder.audioSeekBar.setMax(100);
                        }
                        audioViewHolder.isAudioPlaying = isPlaying;
                        if (-1 != audioProgress) {
                            audioViewHolder.audioSeekBar.setProgress((int) audioProgress);
                        }
                    }
                    updatePlayPauseIcon(audioViewHolder, message, !isPlaying);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * True only while the activity is started or resumed, so no sounds play while the screen is in
     * the background. The cast requires the adapter's context to be a MyBaseActivity; any other
     * context throws ClassCastException.
     */
    private boolean canPlayNotificationSounds() {
        return ((MyBaseActivity) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Picks the bind path by media type and holder class, in this order: screenshot notices, any
     * TextViewHolder (text, web links and delta 9), calls, image-like rows (image, location, or
     * any ImageViewHolder, which covers video and GIF), audio, then data files. Each path binds
     * with the row's show-date flag and then sets the bubble width. A media type matching none of
     * these binds nothing.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // newPos marks a skipped row: that position is not bound, and later positions read the
        // message one index earlier. With newPos 4, position 4 returns at once and position 6
        // binds message 5.
        if (position == newPos) {
            return;
        }
        if (position > newPos && newPos != -1) {
            position = position - 1;
        }

        // Uses the shifted position, so the type and the bound message come from the same index.
        int type = messagesList.get(position).getMediaType();

        if (type == structMessageProto.typeMessage.USERTOOKSCREENSHOT.toInt())
        {
            // A direct cast, so the holder created for a screenshot view type must be a
            // ScreenshotViewHolder.
            ScreenshotViewHolder screenshotViewHolder = (ScreenshotViewHolder) holder;
            screenshotViewHolder.bind(position, messagesList.get(position), this, listShowDate.get(position));

            setLayoutWidth(holder, messagesList.get(position));
        }
        else if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.bind(position, messagesList.get(position), this, listShowDate.get(position));
            long endTime = System.currentTimeMillis();
            setLayoutWidth(holder, messagesList.get(position));
            endTime = System.currentTimeMillis();
        } else if (type == structMessageProto.typeMessage.CALL.toInt()) {
            MissedCallViewHolder missedCallViewHolder = (MissedCallViewHolder) holder;
            missedCallViewHolder.bind(position, messagesList.get(position), this, listShowDate.get(position));

            setLayoutWidth(holder, messagesList.get(position));

        } else if (type == structMessageProto.typeMessage.IMAGE.toInt() || type == structMessageProto.typeMessage.LOCATION.toInt() ||
                holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.bind(position, messagesList.get(position), this, listShowDate.get(position));

            setLayoutWidth(holder, messagesList.get(position));

        } else if (type == structMessageProto.typeMessage.AUDIO.toInt()) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            audioViewHolder.bind(position, messagesList.get(position), this, listShowDate.get(position));

            setLayoutWidth(holder, messagesList.get(position));

        } else if (type == structMessageProto.typeMessage.DATAFILE.toInt()) {
            DataFileViewHolder dataFileViewHolder = (DataFileViewHolder) holder;
            dataFileViewHolder.bind(position, messagesList.get(position), this, listShowDate.get(position));

            setLayoutWidth(holder, messagesList.get(position));
        }
    }

    /**
     * Posts a chatEmpty event on each call, telling listeners whether the list is empty, so the
     * event repeats with the same value as RecyclerView queries the count. A null list counts as
     * zero rows and posts nothing.
     */
    @Override
    public int getItemCount() {
        int resultCount = 0;
        if (messagesList != null) {
            resultCount = messagesList.size();
            EventBus.getDefault().post(new Events.chatEmpty(resultCount == 0));
        }
        return resultCount;
    }

    @Override
    public long getItemId(int position) {
        if (messagesList != null) {
            messagesList.get(position).getId();
        }
        return super.getItemId(position);
    }

    //Fix message width according to content
    private void setLayoutWidth(RecyclerView.ViewHolder holder, Message message) {
        int maxDisplayWidth = CVCoreCryptViserApp.getInstance().screenWidth;
        // Text messages wrap their content, capped at the screen width
        if (message != null && message.getMediaType().equals(structMessageProto.typeMessage.TEXT.toInt())) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            viewHolder.getParentLayout().getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            viewHolder.tvChatMessage.setMaxWidth(maxDisplayWidth);

            // A visible reply preview is capped at half the screen width, so 540 pixels on a
            // 1080-pixel-wide screen.
            if (viewHolder.relplyLayout.getVisibility() == View.VISIBLE) {
                viewHolder.relplyLayout.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                viewHolder.mTvReplyChatMessage.setMaxWidth(maxDisplayWidth / 2);
            }
        } else if (message != null && message.getMediaType().equals(structMessageProto.typeMessage.WEBURL.toInt())) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.getParentLayout().getLayoutParams().width = maxDisplayWidth;
            textViewHolder.webUrlTextWebsite.setMaxWidth(maxDisplayWidth);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.getParentLayout().getLayoutParams().width = maxDisplayWidth;
            imageViewHolder.ivMediaImage.getLayoutParams().height = maxDisplayWidth;
        } else {
            BaseViewHolder viewHolder = (BaseViewHolder) holder;
            if (viewHolder.getParentLayout() != null) {
                viewHolder.getParentLayout().getLayoutParams().width = maxDisplayWidth;
            }
        }
    }

    /**
     * A message self-destructs when its delete time parses to a positive number. Null, empty and
     * non-numeric values count as 0, so "10" is a bomb and "0" or "abc" is not.
     */
    private boolean isBombMessage(Message message) {
        int timeInSeconds = 0;
        try {
            timeInSeconds = Integer.parseInt(message.getDeleteTime());
        } catch (Exception ignored) {
        }
        return timeInSeconds > 0;
    }

    private void playSound() {
    }

    /**
     * Accepts null and swallows close failures, so the finally block in PlayAudioFileAsyncTask can
     * close all three streams whether or not each was opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Prefers the first name, then the last name, then the user name when both are empty. The
     * contact must have been set through the constructor.
     */
    public String getName() {
        String name = "";
        if (!TextUtils.isEmpty(contact.getCryptViserFirstName())) {
            name = contact.getCryptViserFirstName();
        } else if (!TextUtils.isEmpty(contact.getCryptViserLastName())) {
            name = contact.getCryptViserLastName();
        }
        if (TextUtils.isEmpty(name)) {
            name = contact.getCryptViserUserName();
        }

        Timber.d("name: " + name);
        return name;
    }

    /**
     * Returns -1 for a null id or an id not in the map. Otherwise it finds the row by object
     * equality through indexOf, a linear scan that also yields -1 when the map holds a message no
     * longer in the list.
     */
    private int getMessageIndex(String messageId) {
        int index = -1;
        if (null != messageId) {
            Message message = this.messageIdHashMap.get(messageId);
            if (message != null) {
                index = this.messagesList.indexOf(message);
            }
        }
        return index;
    }

    /**
     * Toggles the message in the shared selection and redraws its row when the row is found.
     * Returns the new selection size, so 1 after selecting a first message and 0 after tapping it
     * again. Membership uses Message equality through contains and remove.
     */
    public int selectMessages(Message item) {
        Timber.d("selectMessages===================, item: " + item);
        int index = getMessageIndex(item.getId());
        Timber.d("selectMessages===================, index: " + index);

        if (!selectedMessagesList.contains(item)) {
            Timber.d("selectMessages===================selecting");
            selectedMessagesList.add(item);
        } else {
            Timber.d("selectMessages===================not selecting");
            selectedMessagesList.remove(item);
        }
        if (-1 != index) {
            notifyItemChanged(index);
        }

        return selectedMessagesList.size();
    }

    /**
     * Rebinds every row, since any visible row may have been shown as selected.
     */
    public void clearSelectMessages() {
        selectedMessagesList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the static list itself, not a copy, so later selection changes show through it.
     */
    public List<Message> getListSelectedMessages() {
        Timber.d("getListSelectedMessages, " + selectedMessagesList);
        return selectedMessagesList;
    }

    public Message getItem(int position) {
        return messagesList.get(position);
    }

    /**
     * Wires the seek bar and play button of a newly created audio holder. The click handler plays
     * unencrypted clips directly. Encrypted clips play at once when their decrypted file already
     * exists and is not empty; otherwise PlayAudioFileAsyncTask decrypts them first.
     */
    private void initAudioControls(AudioViewHolder viewHolder) {
        viewHolder.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // seek only when this message's audio is the one being played
                if (audioPlayerController != null
                        && !audioPlayerController.isAnotherAudioPlaying(viewHolder.chatMessage)) {
                    audioPlayerController.seekTo(seekBar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        viewHolder.audioPlayPause.setOnClickListener(v -> {
            Message message = viewHolder.chatMessage;
            if (!Utils.isEncrypted(message.getMessageExtraInfo())) {
                playAudio(message, viewHolder);
            } else {
                // encrypted audio is decrypted to a separate file before playing
                File decryptedFile = Utils.getDecryptFile(message.getMessageMediaFile());
                // An empty decrypted file counts as missing and is decrypted again.
                if (decryptedFile.exists() && decryptedFile.length() > 0) {
                    playAudio(message, viewHolder);
                } else {
                    new PlayAudioFileAsyncTask(message.getMessageMediaFile(), viewHolder).execute();
                }
            }
        });
    }

    /**
     * Tests four cases in order. If another clip is active, it is stopped and a new controller
     * starts this one. If this row is playing, it pauses and shows the play drawable. If a
     * controller exists and is paused, it resumes; if it exists and is not paused, it stops. With
     * no controller, a new one starts. Starting reads the seek bar position, so a bar dragged
     * before playback starts the clip there.
     */
    private void playAudio(Message message, AudioViewHolder viewHolder) {
        if (audioPlayerController != null && audioPlayerController.isAnotherAudioPlaying(message)) {
            audioPlayerController.stopAlreadyPlayingAudio();
            audioPlayerController = new AudioPlayerController(this);
            audioPlayerController.start(message, viewHolder.audioSeekBar.getProgress());
        } else if (viewHolder.isAudioPlaying) {
            updatePlayPauseIcon(viewHolder, message, true);
            audioPlayerController.pause();
            viewHolder.isAudioPlaying = false;
        } else if (audioPlayerController != null) {
            if (audioPlayerController.isPaused()) {
                updatePlayPauseIcon(viewHolder, message, false);
                viewHolder.isAudioPlaying = true;
                audioPlayerController.resume();
            } else {
                audioPlayerController.stop();
            }
        } else {
            audioPlayerController = new AudioPlayerController(this);
            audioPlayerController.start(message, viewHolder.audioSeekBar.getProgress());
        }
    }

    // Decrypts an audio file in the background, then plays it
    public class PlayAudioFileAsyncTask extends AsyncTask<Void, Void, Void> {
        private String filePath;
        private AudioViewHolder holder;
        private Message message;
        /**
         * Set only on failure; onPostExecute checks it to skip playback.
         */
        private boolean decryptionFailed;

        /**
         * Captures the holder's current message at creation, so playback after decryption is for
         * the clip that was tapped even if the holder is rebound in the meantime.
         */
        public PlayAudioFileAsyncTask(String filePath, AudioViewHolder holder) {
            this.filePath = filePath;
            this.holder = holder;
            this.message = holder.getChatMessage();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FileInputStream inputStream = null;
            FileOutputStream outputStream = null;
            CipherInputStream cipherInputStream = null;
            try {
                // Streams through the cipher in 4096-byte chunks instead of loading the whole
                // file. The plaintext goes to the path Utils.getDecryptFile derives from the
                // encrypted path, the same path the click handler checks before decrypting.
                byte[] buffer = new byte[4096];
                File encryptedFile = new File(filePath);
                inputStream = new FileInputStream(encryptedFile);
                File decryptedFile = Utils.getDecryptFile(filePath);
                outputStream = new FileOutputStream(decryptedFile);
                boolean buggyEncryption = Utils.isBuggyEncryption(message.getMessageExtraInfo());
                // The buggy-encryption flag from the message's extra info is passed on to
                // crypto.getMediaDecryptCipher together with the file path.
                Cipher cipher = crypto.getMediaDecryptCipher(filePath, buggyEncryption);
                cipherInputStream = new CipherInputStream(inputStream, cipher);
                while (true) {
                    int read = cipherInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                cipherInputStream.close();
                outputStream.flush();
                outputStream.close();
                // Only the success path leaves decryptionFailed false, so onPostExecute plays
                // only a completely decrypted file.
                return null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                decryptionFailed = true;
            } catch (IOException e) {
                e.printStackTrace();
                decryptionFailed = true;
            } finally {
                closeQuietly(cipherInputStream);
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                // A failed run deletes the partial output, so the click handler's
                // exists-and-non-empty check cannot later pick up a truncated file.
                if (decryptionFailed) {
                    Utils.getDecryptFile(filePath).delete();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after decryption, so playAudio can touch the holder's views.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (decryptionFailed) {
                return;
            }
            playAudio(message, holder);
        }
    }

    /**
     * Holder for the loading plug row that onCreateViewHolder inflates for view type -1; its bind
     * leaves the row as inflated.
     */
    public class PlugViewHolder extends BaseViewHolder {
        public PlugViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position, Message message, ChatAdapterFaster adapter, boolean showDate) {
        }
    }

    /**
     * Implemented by the screen that owns the adapter; handleUnreadMessage calls it for each
     * message it is given.
     */
    public interface IMessageViewedListener {
        void onMessageViewed(Message message);
    }

}
