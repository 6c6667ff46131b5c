/*
 * Displays one chat row for a file attachment: the name with its extension, a readable size, a
 * type icon, the send time, a delivery tick, a transfer-state icon and, for self-destructing
 * messages, a countdown. The adapter calls bind for each position. bind stores the message and
 * position in fields that bindDataFileView, addMediaToMineMess, addMediaToHisMess and
 * setProgressBar then read, so those helpers depend on bind having run first. Transfer state comes
 * from the message's stored status and, while a transfer is unfinished, from the shared
 * FileTransferController.fileStatusMap keyed by message id. Taps, long presses and the download
 * icon go to the listener with action codes.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import timber.log.Timber;

public class DataFileViewHolder extends BaseViewHolder {
    @Bind(R.id.bottom_wrapper)
    LinearLayout bottom_wrapper;
    @Bind(R.id.slItemView)
    public SwipeLayout SwipeLayout;
    @Bind(R.id.dataFileLayout)
    LinearLayout dataFileLayout;
    @Bind(R.id.fileDownload)
    ImageView fileDownload;
    @Bind(R.id.fileDownloadSuccess)
    ImageView fileDownloadSuccess;
    @Bind(R.id.file_name)
    CustomTextView fileName;
    @Bind(R.id.data_file_icon)
    ImageView mIvFileIcon;
    @Bind(R.id.file_progress)
    ProgressBar file_progress;
    @Bind(R.id.file_size)
    CustomTextView file_size;
    @Bind(R.id.mTvSeftDescTime)
    public CustomTextView mTvSelfDescTime;
    @Bind(R.id.tv_chat_time)
    public TextView tvChatTime;
    @Nullable
    @Bind(R.id.mainLayout)
    LinearLayout mainLayout;
    @Bind(R.id.tv_contact_chat_date)
    TextView tvDate;

    @Bind(R.id.fl_contact_chat_parent)
    FrameLayout mFlParentLayout;
    /**
     * Adapter position from the most recent bind; bind uses it to give only position 0 extra top
     * padding.
     */
    public int pos;
    /**
     * Message from the most recent bind; the helpers below read it instead of taking it as a
     * parameter, and it is null if bind received null.
     */
    private Message chatMessage;
    public boolean isAudioPlaying = false;
    private String playingMessageId = null;


    public DataFileViewHolder(View itemView, Context context, Contact contact,
                              OnChatItemClickListener listener
    ) {
        super(itemView, context, contact, listener);
        // Set after super returns because the base class neither finds nor binds this view; click
        // handling and selection colouring use it on every bind.
        mLlParentLayout = (LinearLayout) itemView.findViewById(R.id.ll_contact_chat_parent);
    }

    /**
     * Only 0 (selected) changes anything, painting both layouts with the translucent highlight;
     * bind passes 4 for unselected rows and resets the colours itself.
     */
    public void setVisibilityForSelected(int type) {
        if (type == 0) {
            SwipeLayout.setBackgroundColor(Color.parseColor("#99BBD9A9"));
            mLlParentLayout.setBackgroundColor(Color.parseColor("#99BBD9A9"));
        }
    }

    /**
     * The fourth argument fills the base class's isChild slot but acts here as a show-date flag.
     * Click handlers are set before the null check; a null message hides the row and returns
     * before anything else runs.
     */
    @Override
    public void bind(int pos, Message chatMessage, ChatAdapterFaster chatAdapter, boolean isLast) {
        this.chatMessage = chatMessage;
        this.pos = pos;
        initClickView(this, chatMessage);

        if (chatMessage == null) {
            getItemView().setVisibility(View.INVISIBLE);
            Timber.d("chatMessage===================null" + pos);
            return;
        } else {

            chatAdapter.handleUnreadMessage(this.chatMessage);

            setVisibilityForSelected(ChatAdapterFaster.selectedMessagesList.contains(chatMessage) ? 0 : 4);
            getItemView().setVisibility(View.VISIBLE);

            if (ChatAdapterFaster.selectedMessagesList.contains(chatMessage)) {
                Timber.d("bind===================selected, position: " + pos);
                SwipeLayout.setBackgroundColor(Color.parseColor("#99BBD9A9"));
                mLlParentLayout.setBackgroundColor(Color.parseColor("#99BBD9A9"));
            } else {
                Timber.d("bind===================not selected, position: "+ pos + ", id: " + this.chatMessage.getId());
                SwipeLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ImageViewHolder.setbackground(getContext(), chatMessage, mLlParentLayout);
            }

            bindDataFileView();

            if (isLast) {
                tvDate.setVisibility(View.VISIBLE);

                String date = TimeUtils.getShortDate(this.chatMessage.getTimestamp());
                tvDate.setText(date);

            } else {
                tvDate.setVisibility(View.GONE);
            }

            if (tvDate.getVisibility() == View.VISIBLE) {
                if (pos == 0) {
                    // A date header at position 0 gets 45 px of top padding; every other case
                    // resets the padding to zero, so a reused row does not keep it.
                    mainLayout.setPadding(0, 45, 0, 0);
                } else {
                    mainLayout.setPadding(0, 0, 0, 0);
                }
            } else {
                mainLayout.setPadding(0, 0, 0, 0);
            }
        }
        String timeStamp = TimeUtils.getTimestamp(this.chatMessage.getTimestamp());
        tvChatTime.setText(timeStamp);
        if (this.chatMessage.isMine()) {
            addMediaToMineMess(this);
        } else {
            addMediaToHisMess(this);
        }
        // Self-destructing rows cannot be swiped; the else branch turns swiping back on and hides
        // the countdown, because holders are reused for other messages.
        if (isBombMessage(chatMessage)) {
            SwipeLayout.setLeftSwipeEnabled(false);
            Timber.d("isSelfDescMessage = " + chatMessage.getDeleteTime());
            mTvSelfDescTime.setVisibility(View.VISIBLE);
            setSelfDestructTime(mTvSelfDescTime, chatMessage, getContact());
            if (chatMessage.isMine()) {
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
            } else {
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
            }
            if (!chatMessage.isMine()) {
                boolean isFileDownloaded = chatMessage.isFileDownloaded();
                if (isFileDownloaded) {
                    // A received bomb file starts its timer only once it is downloaded; the delete
                    // time in seconds becomes milliseconds, so "30" schedules 30,000 ms.
                    int deleteTimer = Utils.parseInt(chatMessage.getDeleteTime());
                    SelfDistructionController.getInstance(null).scheduleForDeletion(chatMessage.getId(), getContact().getId(), chatMessage, deleteTimer * 1000, 1000L, 1000L, 0L);
                }
            }
        } else {
            SwipeLayout.setLeftSwipeEnabled(true);
            mTvSelfDescTime.setVisibility(View.GONE);
        }
        if (chatMessage.isMine()) {
            Timber.d(" bind===================position"+pos + ", id: "+ this.chatMessage.getId() + ", delivery: " + chatMessage.getDelivery());
            // Sent, delivered and viewed each get their own tick; Waiting, NoInternet and any
            // other value share the waiting icon.
            if (chatMessage.getDelivery() == DeliveryState.Delivery.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
            } else if (chatMessage.getDelivery() == DeliveryState.MessageDelivered.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
            } else if (chatMessage.getDelivery() == DeliveryState.MessageViewed.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
            } else if (chatMessage.getDelivery() == DeliveryState.Waiting.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            } else if (chatMessage.getDelivery() == DeliveryState.NoInternet.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            } else {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            }
        }
    }

    private void bindDataFileView() {
        Message chatMessage1 = chatMessage;

        // Get text color for remote chat message
        int colorID = R.color.hisChatTextColor;
        if (chatMessage.isMine()) {
            // Get text color for local chat message
            colorID = R.color.myChatTextColor;
        }
        int color = ContextCompat.getColor(getContext(), colorID);

        if (chatMessage1 != null) {
            // Adds a leading dot to the extension and appends it to a name that has no dot:
            // extension "pdf" with name "report" shows "report.pdf", while "report.v2" is shown
            // unchanged.
            String dataFileName = chatMessage1.getFileName();
            String fileExt = chatMessage1.getFileExtension();
            // add file extension suffix
            if (Utils.isString(fileExt) && !fileExt.contains(".")) {
                fileExt = "." + fileExt;
            }

            // add dataFileName suffix
            if (Utils.isString(dataFileName) && !dataFileName.contains(".") && fileExt != null) {
                dataFileName = dataFileName + fileExt;
            }

            fileName.setText(dataFileName);
            file_size.setText(Utils.getMediaSizeReadable(chatMessage1.getFileSize()));
            ChatAdapterFaster.setMediaTypeImage(fileExt, mIvFileIcon);
            fileName.setTextColor(color);
            file_size.setTextColor(color);
        }
    }

    public void addMediaToMineMess(final DataFileViewHolder DataFileViewHolder) {
        Message chatMessage1 = chatMessage;
        int partToSend = chatMessage1.getLoadSendFilePercent();
        int fileUploadStatus = chatMessage1.getFileTransferStatus();
        chatMessage.getMessageMediaFile();
        // Only DATAFILE media updates the transfer icons; for other types the icons keep whatever
        // the previous bind set.
        if (chatMessage1.getMediaType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
            setProgressBar(DataFileViewHolder, partToSend, fileUploadStatus, pos);
        }
    }

    private void addMediaToHisMess(final DataFileViewHolder DataFileViewHolder) {
        int partToSend = chatMessage.getLoadSendFilePercent();
        int fileUploadStatus = chatMessage.getFileTransferStatus();
        Timber.e("image filepath" + chatMessage.getMessageMediaFile());
        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
            setProgressBar(DataFileViewHolder, partToSend, fileUploadStatus, pos);
            // Received file rows also force the swipe layout visible.
            SwipeLayout.setVisibility(View.VISIBLE);
        }

    }

    public Message getChatMessage() {
        return chatMessage;
    }

    private void initClickView(final DataFileViewHolder holder, final Message chatMessage) {
        // Action codes sent to the listener: 1 for a tap and 2 for a long press on either parent
        // layout, and 6 for the download icon. Each lambda captures the message passed to bind,
        // and every bind replaces them, so a reused row reports its current message.
        holder.mFlParentLayout.setOnLongClickListener(v -> {
            getListener().onItemClickListener(chatMessage, 2);
            return true;
        });
        holder.mFlParentLayout.setOnClickListener(v -> getListener().onItemClickListener(chatMessage, 1));
        holder.mLlParentLayout.setOnLongClickListener(v -> {
            getListener().onItemClickListener(chatMessage, 2);
            return true;
        });
        holder.mLlParentLayout.setOnClickListener(v -> getListener().onItemClickListener(chatMessage, 1));
        holder.fileDownload.setOnClickListener(v -> getListener().onItemClickListener(chatMessage, 6));
        holder.fileDownload.setOnClickListener(v -> getListener().onItemClickListener(chatMessage, 6));
    }

    public void setProgressBar(DataFileViewHolder holder, int partToSend, int fileStatus1, int position) {
        int fileStatus = fileStatus1;

        // get message id from media message
        String messageId = chatMessage.getId();

        int mediaType = chatMessage.getMediaType();
        boolean isMine = chatMessage.isMine();

        ProgressBar file_progress = holder.file_progress;
        ImageView fileDownload = holder.fileDownload;
        ImageView fileDownloadSuccess = holder.fileDownloadSuccess;

        float fileSize = chatMessage.getFileSize(); // get file size from media message
        // partToSend is a percentage, so 40 on a 2,000,000-byte file gives 800,000; a negative
        // result is clamped to 0.
        float fileTransferSizeLimit = ((float) partToSend * fileSize) / 100;
        fileTransferSizeLimit = fileTransferSizeLimit < 0 ? 0 : fileTransferSizeLimit; // clamp negative values
        Utils.getMediaSizeReadable(fileSize);
        Utils.getMediaSizeReadable(fileTransferSizeLimit);

        // A stored status of 3 counts as complete only at 100 percent; status 3 with a lower
        // percentage falls through to the live lookup below.
        if (fileStatus == 3 && partToSend == 100) { // completed
            file_progress.setVisibility(View.INVISIBLE);
            fileDownload.setVisibility(View.INVISIBLE);
            fileDownloadSuccess.setVisibility(View.VISIBLE);

        } else if (fileStatus == 2 || fileStatus == 4) { // failure
            String str;
            str = isMine ? "upload" : "download";
            // Because this runs during bind, the toast appears each time a row with a failed
            // stored status is bound, including when scrolling back to it.
            Toast.makeText(getContext(), str + " failed", Toast.LENGTH_SHORT).show();
            file_progress.setVisibility(View.INVISIBLE);
            fileDownload.setVisibility(View.VISIBLE);
            if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                fileDownloadSuccess.setVisibility(View.INVISIBLE);
            }
            if (isMine) {
                fileDownload.setImageResource(R.drawable.upload);
            } else {
                fileDownload.setImageResource(R.drawable.download_file);
            }

        } else {
            // status uploading or downloading or paused
            FileTransferController.FileStatus status = FileTransferController.fileStatusMap.get(messageId);
            Timber.d("fileStatus: " + status + ": " + messageId);
            // With no live entry, the row offers to start the transfer: the upload icon for own
            // messages, the download icon for received ones.
            if (status == null) { // no tracked transfer
                file_progress.setVisibility(View.INVISIBLE);
                fileDownload.setVisibility(View.VISIBLE);
                if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                    fileDownloadSuccess.setVisibility(View.INVISIBLE);
                }
                if (isMine) {
                    fileDownload.setImageResource(R.drawable.upload);
                } else {
                    fileDownload.setImageResource(R.drawable.download_file);
                }

            } else {
                // A live entry overrides the stored values: its percentage and status decide the
                // icons from here on.
                partToSend = status.percentage;
                fileStatus = status.status;
                if (fileStatus == 3) { // completed
                    file_progress.setVisibility(View.INVISIBLE);
                    fileDownload.setVisibility(View.INVISIBLE);
                    fileDownloadSuccess.setVisibility(View.VISIBLE);

                } else if (fileStatus == 2 || fileStatus == 4) { // failure
                    file_progress.setVisibility(View.INVISIBLE);
                    fileDownload.setVisibility(View.VISIBLE);
                    if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                        fileDownloadSuccess.setVisibility(View.INVISIBLE);
                    }
                    if (isMine) {
                        fileDownload.setImageResource(R.drawable.upload);
                    } else {
                        fileDownload.setImageResource(R.drawable.download_file);
                    }

                } else {
                    // status uploading or downloading or paused
                    file_progress.setVisibility(View.VISIBLE);
                    // While a transfer is running or paused, the action icon stays visible but
                    // turns into a cancel icon beside the progress bar.
                    fileDownload.setVisibility(View.VISIBLE);
                    fileDownloadSuccess.setVisibility(View.INVISIBLE);
                    fileDownload.setImageResource(R.drawable.cancel_loading);
                }
            }
        }
        Timber.d("fileStatusMap size = " + FileTransferController.fileStatusMap.size());
    }

    /**
     * Uses the same fallback order as the base class: first name, else last name, else the user
     * name when the first two are empty.
     */
    @Override
    public String getName() {
        String name = "";
        if (!TextUtils.isEmpty(getContact().getCryptViserFirstName())) {
            name = getContact().getCryptViserFirstName();
        } else if (!TextUtils.isEmpty(getContact().getCryptViserLastName())) {
            name = getContact().getCryptViserLastName();
        }
        if (TextUtils.isEmpty(name)) {
            name = getContact().getCryptViserUserName();
        }

        Timber.d("name: " + name);

        return name;
    }
}
