/*
 * Shows one chat message that carries media, such as an image, video, static location map or GIF,
 * as a row in the chat list. bind is the entry point. It stores the message in chatMessage, sets
 * the selection overlay, date header, caption and time, then hands off to addMediaToMineMess or
 * addMediaToHisMess depending on whether the message is the user's own. After that it sets the
 * edited label, the self-destruct timer and, for own messages, the delivery icon. Both media
 * methods call setProgressBar, which sets the progress bar, download icon and size label from the
 * message's transfer status, or from FileTransferController.fileStatusMap while a transfer is
 * running. The click handlers report the current chatMessage with an action code to the listener.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.daimajia.swipe.SwipeLayout;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.imagecache.CVImageLoader;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.filetransfer.FileTransferController;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.asynctask.GifDecryptor;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;
import com.mimero.crypviser.Utils.CVConstants;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

public class ImageViewHolder extends BaseViewHolder {

    /**
     * Shows the message time. For own messages, bind also draws the delivery-state icon at its
     * right edge.
     */
    @Bind(R.id.tv_chat_time)
    public TextView tvChatTime;

    /**
     * Visible only for self-destructing messages. It carries a red bomb icon for own messages and
     * a white one for received messages.
     */
    @Bind(R.id.mTvSeftDescTime)
    public CustomTextView mTvSelfDescTime;

    @Bind(R.id.iv_chat_media_image)
    public ImageView ivMediaImage;

    @Bind(R.id.bottom_wrapper)
    LinearLayout bottom_wrapper;

    /**
     * Left swipe is turned off for self-destructing messages and on for all others. Each branch of
     * the received-media path also sets this view VISIBLE.
     */
    @Bind(R.id.slItemView)
    public SwipeLayout SwipeLayout;

    /**
     * May be null when the layout lacks the view, so bind checks it before use.
     */
    @Nullable
    @Bind(R.id.tv_chat_message)
    TextView tvChatMessage;

    @Bind(R.id.rl_chat_media_container)
    FrameLayout rlMediaContainer;

    @Bind(R.id.pb_chat_media_loading)
    ProgressBar progressBarLoading;

    /**
     * setProgressBar swaps its image between upload, download and cancel icons. A tap reports
     * action code 6.
     */
    @Bind(R.id.mediaDownload)
    ImageView mediaDownload;

    /**
     * Shows either the total size or "loaded/total" while a transfer is in progress.
     */
    @Bind(R.id.file_size_media)
    Button fileSizeMedia;

    /**
     * Selection overlay, shown when the message is in ChatAdapterFaster.selectedMessagesList.
     */
    @Bind(R.id.view_selected_contact_chat_parent)
    View view_selected_contact_chat_parent;

    @Nullable
    @Bind(R.id.mIvPlay)
    ImageView mIvPlay;

    @Nullable
    @Bind(R.id.mRlOverlay)
    RelativeLayout mRlOverlay;

    @Bind(R.id.tv_contact_chat_date)
    TextView tvDate;

    @Nullable
    @Bind(R.id.mainLayout)
    LinearLayout mainLayout;

    /**
     * Shown when the message's attribute flags include MSG_ATTRIBUTE_EDIT.
     */
    @Bind(R.id.mTvEditMsg)
    CustomTextView mTvEditMsg;

    /**
     * Set on every bind and read by each click handler and media method. A click reports whatever
     * message this row last displayed.
     */
    private Message chatMessage;

    public int pos;

    public ImageViewHolder(final View view, Context context, Contact contact,
                           final OnChatItemClickListener listener) {
        super(view, context, contact, listener);
        // The parent layout has no @Bind field here, so it is looked up directly and stored in the
        // inherited mLlParentLayout.
        mLlParentLayout = (LinearLayout) view.findViewById(R.id.ll_contact_chat_parent);
    }

    /**
     * A plain click on the swipe layout and on the parent layout both report code 1. A long click
     * on either reports 2, and the download icon and size button both report 6.
     */
    @OnClick(R.id.slItemView)
    void parentMainClick() {
        getListener().onItemClickListener(chatMessage, 1);
    }

    @OnClick(R.id.mediaDownload)
    void onMediaClick() {
        getListener().onItemClickListener(chatMessage, 6);
    }

    @OnClick(R.id.file_size_media)
    void fileSizeClick() {
        getListener().onItemClickListener(chatMessage, 6);
    }

    @OnClick(R.id.ll_contact_chat_parent)
    void parentClick() {
        getListener().onItemClickListener(chatMessage, 1);
    }

    @OnLongClick(R.id.slItemView)
    boolean swipeLongClick() {
        getListener().onItemClickListener(chatMessage, 2);
        // Returning true marks the long press as consumed, so no plain click follows it.
        return true;
    }

    @OnLongClick(R.id.ll_contact_chat_parent)
    boolean parentLongClick() {
        getListener().onItemClickListener(chatMessage, 2);
        return true;
    }

    /**
     * Chooses the mine or his bubble drawable. Below API 16 the older setBackgroundDrawable is
     * used, because setBackground was added in API 16.
     */
    public static void setbackground(Context ctx, Message chatMessage, LinearLayout linearLayout) {
        int sdk = Build.VERSION.SDK_INT;
        if (chatMessage.isMine()) {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.chat_mine_bg));
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(ctx, R.drawable.chat_mine_bg));
            }
        } else {
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                linearLayout.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.chat_his_bg));
            } else {
                linearLayout.setBackground(ContextCompat.getDrawable(ctx, R.drawable.chat_his_bg));
            }
        }
    }

    /**
     * Acts only on VISIBLE; any other value leaves the overlay as it was. That is why bind sets
     * GONE explicitly on the next lines.
     */
    public void setVisibilityForSelected(int visibility) {
        if (visibility == View.VISIBLE) {
            view_selected_contact_chat_parent.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void bind(int position, Message chatMessage, ChatAdapterFaster mChatAdapterFaster, boolean showDate) {
        this.chatMessage = chatMessage;
        if (this.chatMessage == null) {
            // INVISIBLE rather than GONE keeps the row's space in the list.
            getItemView().setVisibility(View.INVISIBLE);
            Timber.d("chatMessage===================null" + position);
            return;
        } else {

            // Unread handling is delegated to the adapter before the row is made visible.
            mChatAdapterFaster.handleUnreadMessage(this.chatMessage);
            setVisibilityForSelected(ChatAdapterFaster.selectedMessagesList.contains(this.chatMessage) ? View.VISIBLE : View.INVISIBLE);
            getItemView().setVisibility(View.VISIBLE);
            // Membership in the static selection list decides the overlay. It is shown when
            // selected and GONE otherwise.
            if (ChatAdapterFaster.selectedMessagesList.contains(this.chatMessage)) {
                Timber.d("bind===================selected" + position);
                view_selected_contact_chat_parent.setVisibility(View.VISIBLE);
            } else {
                Timber.d("bind===================not selected" + position + ", id: " + this.chatMessage.getId());
                view_selected_contact_chat_parent.setVisibility(View.GONE);
            }


            // show the date header when requested
            if (showDate) {
                tvDate.setVisibility(View.VISIBLE);
                String timestamp = TimeUtils.getShortDate(this.chatMessage.getTimestamp());

                tvDate.setText(timestamp);
            } else {
                tvDate.setVisibility(View.GONE);
            }

            // Adds 45 px of top padding only to the first row when it shows a date header. For
            // example, position 0 with showDate gets 45, while position 3 with showDate gets 0.
            if (tvDate.getVisibility() == View.VISIBLE && position == 0) {
                mainLayout.setPadding(0, 45, 0, 0);
            } else {
                mainLayout.setPadding(0, 0, 0, 0);
            }
            if (tvChatMessage != null) {
                // The caption is hidden when the text is null or empty, or when the type is
                // LOCATION or WEBURL. For a location, the text holds the coordinates that the map
                // loader parses instead.
                if (this.chatMessage.getMessageText() == null || this.chatMessage.getMessageText().isEmpty() || this.chatMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt()) || this.chatMessage.getMediaType().equals(structMessageProto.typeMessage.WEBURL.toInt())) {
                    tvChatMessage.setVisibility(View.GONE);
                } else {
                    tvChatMessage.setVisibility(View.VISIBLE);
                    tvChatMessage.setText(this.chatMessage.getMessageText());
                    // Linkify.ALL makes web addresses, email addresses, phone numbers and map
                    // addresses in the caption tappable.
                    Linkify.addLinks(tvChatMessage, Linkify.ALL);
                }
            }
        }
        tvChatTime.setText(TimeUtils.getTimestamp(this.chatMessage.getTimestamp()));
        // Resets any rotation a previous image bind applied to this recycled view. The image
        // branch sets its own angle afterwards.
        ivMediaImage.setRotation(0);

        if (this.chatMessage.isMine()) {
            addMediaToMineMess(this);
        } else {
            addMediaToHisMess(this);
        }

        if (chatMessage != null) {
            // A bitmask test: the message counts as edited only when every bit of
            // MSG_ATTRIBUTE_EDIT is set in its attributes.
            if ((chatMessage.getMessageAttribute() & CVConstants.MSG_ATTRIBUTE_EDIT) == CVConstants.MSG_ATTRIBUTE_EDIT) {
                mTvEditMsg.setVisibility(View.VISIBLE);

            } else {
                mTvEditMsg.setVisibility(View.GONE);
            }
        }


        if (isBombMessage(this.chatMessage)) {

            SwipeLayout.setLeftSwipeEnabled(false);
            Timber.d("isSelfDescMessage = "+this.chatMessage.getDeleteTime());
            mTvSelfDescTime.setVisibility(View.VISIBLE);
            setSelfDestructTime(mTvSelfDescTime, this.chatMessage, getContact());
            if (this.chatMessage.isMine())
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
            else
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);


            // Only a received message whose file has been downloaded is scheduled for deletion.
            // The delete time is read as seconds and scaled to milliseconds, so "30" becomes
            // 30000. The call repeats on every bind of such a message.
            if (!this.chatMessage.isMine() && this.chatMessage.isFileDownloaded()) {
                int milliSecs = Utils.parseInt(this.chatMessage.getDeleteTime());
                SelfDistructionController.getInstance(null).scheduleForDeletion(this.chatMessage.getId(), getContact().getId(), this.chatMessage, milliSecs * 1000, 1000L, 1000L, 0L);
            }
        } else {

            SwipeLayout.setLeftSwipeEnabled(true);
            mTvSelfDescTime.setVisibility(View.GONE);
        }


        if (this.chatMessage.isMine()) {
            Timber.d(" bind===================position" + position + ", id: "+this.chatMessage.getId()+  ", delivery: " + this.chatMessage.getDelivery());
            // Delivery icons: Delivery shows sent, MessageDelivered shows received and
            // MessageViewed shows read. Waiting, NoInternet and any other value show the waiting
            // icon.
            if (this.chatMessage.getDelivery() == DeliveryState.Delivery.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sent, 0);
            } else if (this.chatMessage.getDelivery() == DeliveryState.MessageDelivered.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.received, 0);
            } else if (this.chatMessage.getDelivery() == DeliveryState.MessageViewed.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.read, 0);
            } else if (this.chatMessage.getDelivery() == DeliveryState.Waiting.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            } else if (this.chatMessage.getDelivery() == DeliveryState.NoInternet.toInt()) {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);

            } else {
                tvChatTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.waiting, 0);
            }
        }

    }

    /**
     * Renders media for the user's own messages. The holder is passed on to setProgressBar, and
     * the image itself is set on this holder's ivMediaImage.
     */
    public void addMediaToMineMess(final ImageViewHolder imageViewHolder) {

        progressBarLoading.setVisibility(View.INVISIBLE);
        int LoadSendFilePercent = chatMessage.getLoadSendFilePercent();
        int fileTransferStatus = chatMessage.getFileTransferStatus();
        final String filePath = chatMessage.getMessageMediaFile();

        //map
        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
            if (!chatMessage.getMessageText().isEmpty()) {
                fileSizeMedia.setVisibility(View.GONE);
                mediaDownload.setVisibility(View.GONE);
            }
        } else {
            fileSizeMedia.setVisibility(View.VISIBLE);
            mediaDownload.setVisibility(View.VISIBLE);
        }

        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
            setProgressBar(imageViewHolder, LoadSendFilePercent, fileTransferStatus, false);
            //if select from gallery version
            if (filePath != null && filePath.startsWith("content://")) {

                Uri uriFile = Uri.parse(filePath);

                Picasso.with(getContext())
                        .load(uriFile)
                        .error(R.drawable.placeholder_big)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(ivMediaImage);

            } else {//if have messaging file
                // The angle from Utils.getImageOrientationAngle is applied as a view rotation.
                // This is the rotation that bind resets on the next use of the row.
                final int angle = Utils.getImageOrientationAngle(filePath);
                ivMediaImage.setRotation(angle);

                {
                    CVImageLoader.getInstance().loadImage(Utils
                                    .isEncrypted(chatMessage.getMessageExtraInfo()),
                            Utils.isBuggyEncryption(chatMessage.getMessageExtraInfo()), filePath, ivMediaImage, loadSuccess -> {
                        if (!loadSuccess) {
                            ivMediaImage.setImageResource(R.drawable.preview_image_white);
                        }
                    });
                }
            }
        } else if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
            setProgressBar(imageViewHolder, LoadSendFilePercent, fileTransferStatus, false);
             /* check if it is encrypted */
            if (Utils.isEncrypted(chatMessage.getMessageExtraInfo())) {
                ivMediaImage.setImageResource(R.drawable.preview_video);
            } else {
                Picasso.with(getContext())
                        .load("video:" + filePath)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(ivMediaImage);
            }
        } else if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
            //LOCATION
            String text = chatMessage.getMessageText();
            if (!text.isEmpty()) {

                // text holds "latitude: <lat> longitude: <lng>"
                String latitude = text.substring(0, text.indexOf("longitude:")).replace("latitude:", "").replaceAll(" ", "");
                // For example, "latitude: 12.5 longitude: 45.25" gives "12.5" from the part before
                // "longitude:". Removing "latitude: 12.5" and "longitude:" and then all spaces
                // gives "45.25". The text must contain "longitude:", because indexOf returns -1
                // otherwise and substring throws.
                String longitude = text.replace("latitude: " + latitude, "").replace("longitude:", "").replaceAll(" ", "");

                // The map URL format takes four arguments, in the order latitude, longitude,
                // latitude, longitude.
                final String url = getContext().getResources().getString(R.string.static_map_url, latitude, longitude, latitude, longitude);

                CVImageLoader.getInstance().loadImage(Utils
                                .isEncrypted(chatMessage.getMessageExtraInfo()),
                        Utils.isBuggyEncryption(chatMessage.getMessageExtraInfo()), url, ivMediaImage);
            }

        } else if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
            setProgressBar(imageViewHolder, LoadSendFilePercent, fileTransferStatus, false);
             /* check if it is encrypted */
            boolean isEncrypt = Utils.isEncrypted(chatMessage.getMessageExtraInfo());
            Timber.d("addMediaToMineMess, isEncrypted: " + isEncrypt);
            // Encrypted GIFs are handed to GifDecryptor along with the buggy-encryption flag. An
            // exception while starting it is logged, and the image view keeps its previous
            // content.
            if (isEncrypt) {
                try {
                    boolean isBug = Utils.isBuggyEncryption(chatMessage.getMessageExtraInfo());
                    Timber.d("addMediaToMineMess, isBuggyEncryption: " + isBug);

                    GifDecryptor gifDecryptor = new GifDecryptor(isBug, ivMediaImage, null);
                    gifDecryptor.execute(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // An IOException here is logged and the white image preview is shown.
                    GifDrawable gifFromFile = new GifDrawable(filePath);
                    ivMediaImage.setImageDrawable(gifFromFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    ivMediaImage.setImageResource(R.drawable.preview_image_white);
                }
            }
        }

    }


    /**
     * Sets the progress bar, the size label and the download icon. Transfer status 3 with 100
     * percent counts as finished. Statuses 2 and 4 count as failed and cancelled, as the toast
     * text shows. Any other combination is looked up in fileStatusMap for live progress.
     */
    public void setProgressBar(ImageViewHolder viewHolder, int LoadSendFilePercent, int FileTransferStatus, boolean isFailedToLoad) {

        int mediaType;
        String messageId = chatMessage.getId();
        float fileSize = chatMessage.getFileSize();

        Timber.d("LoadSendFilePercent: " + chatMessage.getLoadSendFilePercent() + ", FileSize: " + chatMessage.getFileSize());
        // The loaded size is the percent share of the total. For example, 2048000 bytes at 25
        // percent gives 512000. A negative percent gives a negative size, which is clamped to 0.
        float loadSendFileSize = fileSize * LoadSendFilePercent / 100;
        if (loadSendFileSize < 0) {
            loadSendFileSize = 0;
        }

        String strFileSize = Utils.getMediaSizeReadable(fileSize);
        String strLoadedFileSize = Utils.getMediaSizeReadable(loadSendFileSize);
        mediaType = chatMessage.getMediaType();

        boolean isMine = chatMessage.isMine();
        Button fileSize_media = viewHolder.fileSizeMedia;
        ProgressBar progressBar = viewHolder.progressBarLoading;
        ImageView mediaDownload = viewHolder.mediaDownload;
        ImageView iv_packet_file_play;
        // Status 3 with less than 100 percent does not count as finished here. It falls through to
        // the fileStatusMap lookup.
        if (FileTransferStatus == 3 && LoadSendFilePercent == 100) {

            progressBar.setVisibility(View.INVISIBLE);
            fileSize_media.setVisibility(View.INVISIBLE);
            mediaDownload.setVisibility(View.INVISIBLE);
            if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {

                iv_packet_file_play = null;
                iv_packet_file_play.setVisibility(View.VISIBLE);
            } else if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {

            }

        } else if (FileTransferStatus == 2 || FileTransferStatus == 4) {

            // Every call in this file passes false, so those calls never show the toast.
            if (isFailedToLoad) {
                String mine_cancel_status;
                if (isMine) {
                    mine_cancel_status = "upload";
                } else {
                    mine_cancel_status = "download";
                }
                if (FileTransferStatus == 2) {

                    mine_cancel_status = mine_cancel_status + " failed";
                } else {

                    mine_cancel_status = mine_cancel_status + " cancelled";
                }
                // For example, an own message with status 2 shows "upload failed", and a received
                // message with status 4 shows "download cancelled".
                Toast.makeText(getContext(), mine_cancel_status, Toast.LENGTH_SHORT).show();

            }

            progressBar.setVisibility(View.INVISIBLE);
            mediaDownload.setVisibility(View.VISIBLE);
            fileSize_media.setVisibility(View.VISIBLE);
            fileSize_media.setText(strFileSize);
            if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                iv_packet_file_play = null;
                iv_packet_file_play.setVisibility(View.INVISIBLE);

            }
            // Own messages get upload icons and received ones get download icons. Audio uses its
            // own voice variants.
            if (isMine) {
                if (mediaType == structMessageProto.typeMessage.AUDIO.toInt())
                    mediaDownload.setImageResource(R.drawable.upload_voice);
                else
                    mediaDownload.setImageResource(R.drawable.upload);
            } else {
                if (mediaType == structMessageProto.typeMessage.AUDIO.toInt())
                    mediaDownload.setImageResource(R.drawable.download_voice);
                else
                    mediaDownload.setImageResource(R.drawable.download_file);
            }

        } else {

            // fileStatusMap is static and keyed by message id, so it holds transfer progress apart
            // from the message row. A missing entry is shown like a transfer that has not started:
            // full size plus an upload or download icon.
            FileTransferController.FileStatus mFileStatus = FileTransferController.fileStatusMap.get(messageId);
            Timber.d("fileStatus: " + mFileStatus + ": " + messageId);

            if (mFileStatus == null) {
                progressBar.setVisibility(View.INVISIBLE);
                mediaDownload.setVisibility(View.VISIBLE);
                fileSize_media.setVisibility(View.VISIBLE);
                fileSize_media.setText(strFileSize);


                if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {

                    iv_packet_file_play = null;
                    iv_packet_file_play.setVisibility(View.INVISIBLE);

                }
                if (isMine) {
                    if (mediaType == structMessageProto.typeMessage.AUDIO.toInt())
                        mediaDownload.setImageResource(R.drawable.upload_voice);
                    else
                        mediaDownload.setImageResource(R.drawable.upload);
                } else {
                    if (mediaType == structMessageProto.typeMessage.AUDIO.toInt())
                        mediaDownload.setImageResource(R.drawable.download_voice);
                    else
                        mediaDownload.setImageResource(R.drawable.download_file);
                }


            } else {
                int iPercent = mFileStatus.percentage;
                int iTransferStatus = mFileStatus.status;
                // The map's status uses the same codes. Here status 3 alone counts as finished,
                // with no check on its percentage.
                if (iTransferStatus == 3) {

                    progressBar.setVisibility(View.INVISIBLE);
                    fileSize_media.setVisibility(View.INVISIBLE);
                    mediaDownload.setVisibility(View.INVISIBLE);
                    if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                        iv_packet_file_play = null;
                        iv_packet_file_play.setVisibility(View.VISIBLE);
                    } else if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {

                    }
                } else if (iTransferStatus == 2 || iTransferStatus == 4) {

                    progressBar.setVisibility(View.INVISIBLE);
                    mediaDownload.setVisibility(View.VISIBLE);
                    fileSize_media.setVisibility(View.VISIBLE);
                    fileSize_media.setText(strFileSize);

                    if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                        iv_packet_file_play = null;
                        iv_packet_file_play.setVisibility(View.INVISIBLE);
                    }
                    if (isMine) {
                        if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                            mediaDownload.setImageResource(R.drawable.upload_voice);
                        } else {
                            mediaDownload.setImageResource(R.drawable.upload);
                        }
                    } else {
                        if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                            mediaDownload.setImageResource(R.drawable.download_voice);
                        } else {
                            mediaDownload.setImageResource(R.drawable.download_file);
                        }
                    }

                } else {

                    // While in progress, the label reads loaded/total. The loaded part is computed
                    // from the LoadSendFilePercent argument, and the icon switches to a cancel
                    // variant.
                    progressBar.setVisibility(View.VISIBLE);
                    mediaDownload.setVisibility(View.VISIBLE);
                    fileSize_media.setVisibility(View.VISIBLE);
                    fileSize_media.setText(strLoadedFileSize + "/" + strFileSize);
                    if (mediaType == structMessageProto.typeMessage.DATAFILE.toInt()) {
                        iv_packet_file_play = null;
                        iv_packet_file_play.setVisibility(View.INVISIBLE);
                    }

                    if (mediaType == structMessageProto.typeMessage.AUDIO.toInt()) {
                        if (isMine) {
                            mediaDownload.setImageResource(R.drawable.upload_voice_cancel);
                        } else {
                            mediaDownload.setImageResource(R.drawable.download_voice_cancel);
                        }
                    } else {
                        mediaDownload.setImageResource(R.drawable.cancel_loading);
                    }

                }
            }
        }

        // Logs how many transfers are currently tracked in the shared map.
        Timber.d("fileStatusMap size = "+FileTransferController.fileStatusMap.size());
    }


    /**
     * Renders media for received messages. Images and GIFs load only once the transfer status is
     * 3; until then a white placeholder is shown. Videos always show a white preview.
     */
    private void addMediaToHisMess(final ImageViewHolder imageViewHolder) {

        progressBarLoading.setVisibility(View.INVISIBLE);

        int LoadSendFilePercent = chatMessage.getLoadSendFilePercent();
        int fileTransferStatus = chatMessage.getFileTransferStatus();
        final String filePath = chatMessage.getMessageMediaFile();
        Timber.e("image filepath" + filePath);
        //map
        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
            if (!chatMessage.getMessageText().isEmpty()) {
                fileSizeMedia.setVisibility(View.GONE);
                mediaDownload.setVisibility(View.GONE);
            }
        } else {
            fileSizeMedia.setVisibility(View.VISIBLE);
            mediaDownload.setVisibility(View.VISIBLE);
        }


        if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {

            setProgressBar(imageViewHolder, LoadSendFilePercent, fileTransferStatus, false);
            if (fileTransferStatus == 3) {
                CVImageLoader.getInstance().loadImage(Utils
                                .isEncrypted(chatMessage.getMessageExtraInfo()),
                        Utils.isBuggyEncryption(chatMessage.getMessageExtraInfo()), filePath, ivMediaImage, loadSuccess -> {
                    if (!loadSuccess) {
                        ivMediaImage.setImageResource(R.drawable.preview_image_white);
                    }
                });
            } else {
                ivMediaImage.setImageResource(R.drawable.preview_image_white);
            }
            SwipeLayout.setVisibility(View.VISIBLE);
        } else if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
            setProgressBar(imageViewHolder, LoadSendFilePercent, fileTransferStatus, false);
            ivMediaImage.setImageResource(R.drawable.preview_video_white);
            SwipeLayout.setVisibility(View.VISIBLE);
        } else if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
            //LOCATION
            String text = chatMessage.getMessageText();
            if (!text.isEmpty()) {

                // text holds "latitude: <lat> longitude: <lng>"
                String latitude = text.substring(0, text.indexOf("longitude:")).replace("latitude:", "").replaceAll(" ", "");
                String longitude = text.replace("latitude: " + latitude, "").replace("longitude:", "").replaceAll(" ", "");

                final String url = getContext().getResources().getString(R.string.static_map_url, latitude, longitude, latitude, longitude);

                // A final local copy is captured because the chatMessage field is replaced when
                // the holder is rebound. It keeps the callback tied to the message that started
                // the load.
                final Message locationMessage = chatMessage;
                CVImageLoader.getInstance().loadImage(Utils
                                .isEncrypted(chatMessage.getMessageExtraInfo()),
                        Utils.isBuggyEncryption(chatMessage.getMessageExtraInfo()), url, ivMediaImage, loadSuccess -> {
                    // The first successful map load of a location not yet marked downloaded posts
                    // MessageFileDownloadedEvent on the default EventBus.
                    if (loadSuccess && !locationMessage.isFileDownloaded()) {
                        EventBus.getDefault().post(new DBMessageUtils.MessageFileDownloadedEvent(locationMessage));
                    }
                });
            }
            SwipeLayout.setVisibility(View.VISIBLE);

        } else if (chatMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
            setProgressBar(imageViewHolder, LoadSendFilePercent, fileTransferStatus, false);
            // Received GIFs always go through GifDecryptor once downloaded, with no check of the
            // encrypted flag, unlike the own-message branch.
            if (fileTransferStatus == 3) {
                try {
                    boolean check = Utils.isBuggyEncryption(chatMessage.getMessageExtraInfo());
                    Timber.d("addMediaToHisMess, isBuggyEncryption: " + check + ", filepath: " + filePath);

                    GifDecryptor gifDecryptor = new GifDecryptor(check, ivMediaImage, null);
                    gifDecryptor.execute(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ivMediaImage.setImageResource(R.drawable.preview_image_white);
            }
            SwipeLayout.setVisibility(View.VISIBLE);
        }


    }
}
