/*
 * Renders one audio message row in a chat list and wires up its clicks. bind is the entry point:
 * it attaches click listeners and hides the row for a null message. For any other message it
 * applies the selection highlight, date header and padding, play/pause icon, duration text,
 * transfer state, self-destruct countdown and, for the user's own messages, a delivery icon.
 * setProgressBar decides what the progress bar, upload/download button and play button show. It
 * uses the message's stored transfer status first and then the shared
 * FileTransferController.fileStatusMap, keyed by message id. Clicks go to the base class's
 * OnChatItemClickListener with a numeric click type.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.daimajia.swipe.SwipeLayout;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.filetransfer.FileTransferController;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;

import java.util.Calendar;

import timber.log.Timber;

public class AudioViewHolder extends BaseViewHolder {
    @Bind(R.id.audioPlayPause)
    public
    ImageView audioPlayPause;
    @Bind(R.id.audioSeekBar)
    public
    SeekBar audioSeekBar;
    @Bind(R.id.tv_chat_time)
    public
    TextView tvChatTime;
    @Bind(R.id.tv_contact_chat_date)
    TextView tvDate;
    @Bind(R.id.ll_chat_audio_message)
    LinearLayout llAudioContainer;
    /**
     * Recomputed on every AUDIO bind from playingMessageId, so a value set from outside lasts only
     * until the next bind.
     */
    public boolean isAudioPlaying = false;
    public
    Message chatMessage;
    /**
     * Id of the message treated as playing; when it equals the bound message's id, bind shows the
     * pause icon instead of play.
     */
    private String playingMessageId = null;
    @Bind(R.id.slItemView)
    public
    SwipeLayout SwipeLayout;
    @Bind(R.id.mPBAudio)
    ProgressBar mPBAudio;
    @Bind(R.id.audioDownload)
    ImageView audioDownload;
    @Nullable
    @Bind(R.id.mainLayout)
    LinearLayout mainLayout;
    @Bind(R.id.mTvAudioTime)
    CustomTextView mTvAudioTime;
    @Bind(R.id.mTvSeftDescTime)
    public CustomTextView mTvSelfDescTime;
    @Bind(R.id.fl_contact_chat_parent)
    FrameLayout mFlParentLayout;
    /**
     * Adapter position from the latest bind, passed on to setProgressBar.
     */
    public int pos;

    public AudioViewHolder(View view, Context context, Contact contact, OnChatItemClickListener listener) {
        super(view, context, contact, listener);
        mLlParentLayout = (LinearLayout) view.findViewById(R.id.ll_contact_chat_parent);

    }

    @Override
    public ViewGroup getParentLayout() {
        return mLlParentLayout;
    }

    /**
     * Only applies the highlight; any argument other than VISIBLE changes nothing, so clearing a
     * previous highlight is left to bind.
     */
    public void setVisibilityForSelected(int visible) {
        if (visible == View.VISIBLE) {
            SwipeLayout.setBackgroundColor(Color.parseColor("#99BBD9A9"));
            (mLlParentLayout).setBackgroundColor(Color.parseColor("#99BBD9A9"));
        }
    }

    /**
     * The steps run in order: listeners first, then the null check. A null message still gets
     * listeners but its row is hidden, and the early return stops everything after it. Every later
     * step dereferences chatMessage, which depends on that return.
     */
    @Override
    public void bind(final int position, Message message, ChatAdapterFaster chatAdapter, boolean isSetDate) {
        this.chatMessage = message;
        this.pos = position;
        initClickView(this, message);
        if (message == null) {
            getItemView().setVisibility(View.INVISIBLE);
            Timber.d("chatMessage===================null" + position);
            return;
        } else {
            // Called on every bind of a non-null message, so the adapter sees each message as its
            // row is shown.
            chatAdapter.handleUnreadMessage(message);
            setVisibilityForSelected(ChatAdapterFaster.selectedMessagesList.contains(message) ? View.VISIBLE : View.INVISIBLE);

            getItemView().setVisibility(View.VISIBLE);
            // Rows are recycled, so the unselected branch must reset both backgrounds, or a holder
            // that last showed a selected message would keep the highlight. Selection means
            // membership in the static ChatAdapterFaster.selectedMessagesList, which all rows
            // share.
            if (ChatAdapterFaster.selectedMessagesList.contains(message)) {
                Timber.d("bind===================selected, position: " + position);
                SwipeLayout.setBackgroundColor(Color.parseColor("#99BBD9A9"));
                (mLlParentLayout).setBackgroundColor(Color.parseColor("#99BBD9A9"));
            } else {
                Timber.d("bind===================not selected, position: " + position + ", id: " + chatMessage.getId());
                // The swipe background becomes transparent, and the bubble background for an
                // unselected message comes from ImageViewHolder.setbackground.
                SwipeLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ImageViewHolder.setbackground(getContext(), message, mLlParentLayout);
            }
            if (tvDate != null) {
                // isSetDate comes from the adapter; when it is false the header is GONE and takes
                // no space, otherwise it shows TimeUtils.getShortDate of the message timestamp.
                if (isSetDate) {
                    tvDate.setVisibility(View.VISIBLE);
                    String showDate = TimeUtils.getShortDate(chatMessage.getTimestamp());
                    tvDate.setText(showDate);
                } else
                    tvDate.setVisibility(View.GONE);
            }
            if (tvDate.getVisibility() == View.VISIBLE) {
                // The 45 px top padding applies only to the first row with a date header. A header
                // further down gets no top padding, and a hidden header resets it to 0.
                if (position == 0) {
                    mainLayout.setPadding(0, 45, 0, 0);
                } else {
                    mainLayout.setPadding(0, 0, 0, 0);
                }
            } else {
                mainLayout.setPadding(0, 0, 0, 0);
            }

            if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.AUDIO.toInt())) {
                // True only when playingMessageId is non-null and equals this message's id. The
                // third argument of updatePlayPauseIcon means "show play", so a playing row gets
                // the pause icon and every other row gets the play icon.
                isAudioPlaying = playingMessageId != null ? playingMessageId.equals(chatMessage.getId()) ? true : false : false;
                updatePlayPauseIcon(this, chatMessage, isAudioPlaying ? false : true);
            }
        }
        // Reached only for a non-null message because of the early return above.
        tvChatTime.setText(TimeUtils.getTimestamp(chatMessage.getTimestamp()));

        // Both paths call setProgressBar and set the duration. They differ in the duration icon,
        // and the received path also makes the swipe layout visible.
        if (chatMessage.isMine()) {

            addMediaToMineMess(this);
        } else {

            addMediaToHisMess(this);
        }

        // Self-destructing messages cannot be swiped left and show a countdown label, with a red
        // bomb for own messages and a white one for received ones.
        if (isBombMessage(message)) {
            SwipeLayout.setLeftSwipeEnabled(false);
            Timber.d("isSelfDescMessage = " + message.getDeleteTime());
            mTvSelfDescTime.setVisibility(View.VISIBLE);
            setSelfDestructTime(mTvSelfDescTime, message, getContact());
            if (message.isMine())
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
            else
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
            // The deletion timer is scheduled only for received messages whose file is downloaded,
            // keyed by message id and contact id. deleteTime is a string of seconds turned into
            // milliseconds, so "30" becomes 30000.
            if (!message.isMine() && message.isFileDownloaded()) {
                String deleteTime = message.getDeleteTime();
                int deleteTimeInSec = Utils.parseInt(deleteTime);
                SelfDistructionController.getInstance(null).scheduleForDeletion(message.getId(), getContact().getId(), message, deleteTimeInSec * 1000, 1000L, 1000L, 0L);
            }
        } else {
            SwipeLayout.setLeftSwipeEnabled(true);
            mTvSelfDescTime.setVisibility(View.GONE);
        }
        // The delivery icon is shown only on own messages. Delivery shows sent, MessageDelivered
        // shows received and MessageViewed shows read, while Waiting, NoInternet and any other
        // value show waiting.
        if (message.isMine()) {
            Timber.d(" bind===================position" + position + ", id: " + chatMessage.getId() + ", delivery: " + message.getDelivery());
            if (message.getDelivery() == (DeliveryState.Delivery.toInt()))
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
            else if (message.getDelivery() == (DeliveryState.MessageDelivered.toInt()))
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
            else if (message.getDelivery() == (DeliveryState.MessageViewed.toInt()))
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
            else if (message.getDelivery() == (DeliveryState.Waiting.toInt()))
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            else if (message.getDelivery() == (DeliveryState.NoInternet.toInt()))
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            else tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
        }

    }

    /**
     * True when both millisecond timestamps fall on the same year, month and day of month in the
     * default time zone. For example, 23:59 and 00:01 on the next day give false although they are
     * two minutes apart.
     */
    private boolean checkIfSameDate(long firstDateTag, long secDate) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(firstDateTag);
        cal2.setTimeInMillis(secDate);
        Timber.e("caldate: " + cal1.get(Calendar.DATE) + " 2nd date : " + cal2.get(Calendar.DATE));
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * getVideoDuration is in milliseconds and is cut to whole seconds before formatting, so 65400
     * becomes 65 with the remainder dropped. Transfer state is drawn by setProgressBar from the
     * message's stored percent and status.
     */
    public void addMediaToMineMess(AudioViewHolder holder) {
        Message st = chatMessage;
        int loadSendFilePercent = st.getLoadSendFilePercent();
        int fileTransferStatus = st.getFileTransferStatus();

        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.AUDIO.toInt())) {
            setProgressBar(holder, loadSendFilePercent, fileTransferStatus, pos);
            int audioduration = chatMessage.getVideoDuration() / 1000;
            mTvAudioTime.setText(Utils.getTimeFromMinutes(audioduration));
            mTvAudioTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tiny_voice, 0, 0, 0);
        }

    }

    /**
     * Follows the same steps as addMediaToMineMess, but with a white duration icon, and it also
     * sets the swipe layout visible.
     */
    private void addMediaToHisMess(AudioViewHolder holder) {
        Message st = chatMessage;
        int loadSendFilePercent = st.getLoadSendFilePercent();
        int fileTransferStatus = st.getFileTransferStatus();
        Timber.e("image filepath" + chatMessage.getMessageMediaFile());

        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.AUDIO.toInt())) {
            setProgressBar(holder, loadSendFilePercent, fileTransferStatus, pos);
            int audioduration = chatMessage.getVideoDuration() / 1000;
            mTvAudioTime.setText(Utils.getTimeFromMinutes(audioduration));
            mTvAudioTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.voice_duration_white, 0, 0, 0);
            SwipeLayout.setVisibility(View.VISIBLE);
        }

    }

    public Message getChatMessage() {
        return chatMessage;
    }

    // Click types: 1 = short click, 2 = long click, 6 = audio download
    private void initClickView(final AudioViewHolder holder, final Message chatMessage) {


        // The listeners capture the message passed in, so each bind replaces them and a click
        // always reports the message last bound. Long clicks return true to consume the event, so
        // the short-click listener does not also fire. The frame and the linear parent get the
        // same pair of listeners, so a press on either one reaches the listener.
        holder.mFlParentLayout.setOnLongClickListener(view -> {
            getListener().onItemClickListener(chatMessage, 2);
            return true;
        });
        holder.mFlParentLayout.setOnClickListener(view -> getListener().onItemClickListener(chatMessage, 1));


        holder.mLlParentLayout.setOnLongClickListener(view -> {
            getListener().onItemClickListener(chatMessage, 2);
            return true;
        });
        holder.mLlParentLayout.setOnClickListener(view -> getListener().onItemClickListener(chatMessage, 1));


        holder.audioDownload.setOnClickListener(view -> getListener().onItemClickListener(chatMessage, 6));


        holder.audioDownload.setOnClickListener(view -> getListener().onItemClickListener(chatMessage, 6));

    }

    /**
     * isPlayIcon picks play over pause. Own messages use green, received unplayed ones white and
     * received played ones grey, so a received row changes colour once getFileIsPlayed turns true.
     */
    private void updatePlayPauseIcon(AudioViewHolder holder, Message chatMessage, boolean isPlayIcon) {
        if (chatMessage.isMine()) {
            holder.audioPlayPause.setImageResource(isPlayIcon ? R.drawable.play_green : R.drawable.pause_green);
        } else {
            if (!chatMessage.getFileIsPlayed())
                holder.audioPlayPause.setImageResource(isPlayIcon ? R.drawable.play_white : R.drawable.pause_white);
            else holder.audioPlayPause.setImageResource(isPlayIcon ? R.drawable.play_grey : R.drawable.pause_grey);
        }
    }

    /**
     * progress is a percentage of getFileSize: 40 on a size of 2000 gives a loadpercent of 800,
     * and a negative progress is clamped to 0. filetransferStatus uses 3 for success, 2 for failed
     * and 4 for cancelled, as the branches and toast texts below show.
     */
    public void setProgressBar(final AudioViewHolder holder, int progress, int filetransferStatus, int position) {
        Message st = chatMessage;
        Timber.d("LoadSendFilePercent: 3: " + st.getLoadSendFilePercent() + ", FileSize: " + st.getFileSize());

        float fileSize = st.getFileSize();
        float loadpercent = (progress * fileSize) / 100;
        if (loadpercent < 0) loadpercent = 0;

        String intialSize = Utils.getMediaSizeReadable(fileSize);
        String uploadingSize = Utils.getMediaSizeReadable(loadpercent);

        String messageId = st.getId();
        int mediaType = st.getMediaType();

        boolean isMine = chatMessage.isMine();

        final ProgressBar mChatPB = holder.mPBAudio;
        ImageView uploadImage = holder.audioDownload;

        // Completion needs both status 3 and exactly 100; status 3 with, say, 99 falls through to
        // the fileStatusMap lookup.
        if (filetransferStatus == 3 && progress == 100) {

            mChatPB.setVisibility(View.INVISIBLE);
            uploadImage.setVisibility(View.INVISIBLE);

            if (mediaType == (structMessageProto.typeMessage.DATAFILE.toInt())) {

                ImageView fileDownloadFinish = null;

                fileDownloadFinish.setVisibility(View.VISIBLE);
            } else if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {

                holder.audioPlayPause.setVisibility(View.VISIBLE);
            }


        } else if (((filetransferStatus == 2) || (filetransferStatus == 4))) {
            // For example, a received message with status 4 toasts "download cancelled", and an
            // own message with status 2 toasts "upload failed". The button then shows the upload
            // or download icon again, and for audio the play button is hidden.
            String status = isMine ? "upload" : "download";
            String msg = (filetransferStatus == 2) ? status + " failed" : status + " cancelled";
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            mChatPB.setVisibility(View.INVISIBLE);
            uploadImage.setVisibility(View.VISIBLE);

            if (mediaType == (structMessageProto.typeMessage.DATAFILE.toInt())) {

                ImageView fileDownloadFinish = null;

                fileDownloadFinish.setVisibility(View.INVISIBLE);
            }

            if (isMine) {
                if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                    uploadImage.setImageResource(R.drawable.upload_voice);
                    holder.audioPlayPause.setVisibility(View.INVISIBLE);
                } else
                    uploadImage.setImageResource(R.drawable.upload);
            } else {
                if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                    uploadImage.setImageResource(R.drawable.download_voice);
                    holder.audioPlayPause.setVisibility(View.INVISIBLE);

                } else
                    uploadImage.setImageResource(R.drawable.download_file);

            }
        } else {

            // When neither stored state settles the row, the live state comes from the static
            // fileStatusMap shared across rows and keyed by message id.
            FileTransferController.FileStatus fileStatus = FileTransferController.fileStatusMap.get(messageId);
            Timber.d("fileStatus: " + fileStatus + ": " + messageId);
            // Without an entry the row shows the same idle upload or download button as the failed
            // case, but with no toast.
            if (fileStatus == null) {
                mChatPB.setVisibility(View.INVISIBLE);
                uploadImage.setVisibility(View.VISIBLE);

                if (mediaType == (structMessageProto.typeMessage.DATAFILE.toInt())) {

                    ImageView fileDownloadFinish = null;

                    fileDownloadFinish.setVisibility(View.INVISIBLE);
                }

                if (isMine) {
                    if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                        uploadImage.setImageResource(R.drawable.upload_voice);
                        holder.audioPlayPause.setVisibility(View.INVISIBLE);
                    } else
                        uploadImage.setImageResource(R.drawable.upload);
                } else {
                    if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                        uploadImage.setImageResource(R.drawable.download_voice);
                        holder.audioPlayPause.setVisibility(View.INVISIBLE);

                    } else
                        uploadImage.setImageResource(R.drawable.download_file);

                }
            } else {
                int fsProg = fileStatus.percentage;
                int fsStatus = fileStatus.status;
                if (fsStatus == 3) {  //Success
                    mChatPB.setVisibility(View.INVISIBLE);
                    uploadImage.setVisibility(View.INVISIBLE);

                    if (mediaType == (structMessageProto.typeMessage.DATAFILE.toInt())) {

                        ImageView fileDownloadFinish = null;

                        fileDownloadFinish.setVisibility(View.VISIBLE);
                    } else if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {

                        holder.audioPlayPause.setVisibility(View.VISIBLE);

                    }
                } else if ((fsStatus == 2 || (fsStatus == 4))) {//Failed/Cancelled
                    mChatPB.setVisibility(View.INVISIBLE);
                    uploadImage.setVisibility(View.VISIBLE);

                    if (mediaType == (structMessageProto.typeMessage.DATAFILE.toInt())) {

                        ImageView fileDownloadFinish = null;

                        fileDownloadFinish.setVisibility(View.INVISIBLE);
                    }

                    if (isMine) {
                        if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                            uploadImage.setImageResource(R.drawable.upload_voice);
                            holder.audioPlayPause.setVisibility(View.INVISIBLE);
                        } else
                            uploadImage.setImageResource(R.drawable.upload);
                    } else {
                        if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                            uploadImage.setImageResource(R.drawable.download_voice);
                            holder.audioPlayPause.setVisibility(View.INVISIBLE);

                        } else
                            uploadImage.setImageResource(R.drawable.download_file);

                    }
                } else {
                    // Any other live status counts as in progress: the bar is shown and the button
                    // becomes a cancel icon, voice-specific for audio. The play button stays
                    // hidden until a later bind sees status 3.
                    mChatPB.setVisibility(View.VISIBLE);
                    uploadImage.setVisibility(View.VISIBLE);

                    if (mediaType == (structMessageProto.typeMessage.DATAFILE.toInt())) {

                        ImageView fileDownloadFinish = null;

                        fileDownloadFinish.setVisibility(View.INVISIBLE);
                    }
                    if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                        holder.audioPlayPause.setVisibility(View.INVISIBLE);
                        if (isMine)
                            uploadImage.setImageResource(R.drawable.upload_voice_cancel);
                        else uploadImage.setImageResource(R.drawable.download_voice_cancel);
                    } else uploadImage.setImageResource(R.drawable.cancel_loading);

                }

            }
        }
        Timber.d("fileStatusMap size = " + FileTransferController.fileStatusMap.size() + "");
    }


}
