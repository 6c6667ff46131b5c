/*
 * Renders one chat row holding text, a web link preview or a quoted reply, and forwards taps on it
 * to the chat listener. The adapter calls bind for each position. bind records the message and
 * shows the selection, date and edit markers, then picks a text or link preview by media type. It
 * also sets the self-destruct and delivery indicators and fills in the quoted original when this
 * message is a reply. The @Bind fields are filled by the ButterKnife binder, and every click
 * handler sends the last bound message with a type code through clickIfSwipeIsNotOpen, which holds
 * back taps around an open swipe.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.daimajia.swipe.SwipeLayout;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.WebUrlPreview;
import com.mimero.crypviser.Utils.imagecache.CVImageLoader;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.asynctask.GifDecryptor;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;
import com.mimero.crypviser.Utils.CVConstants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import org.jivesoftware.smack.util.StringUtils;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

/**
 * Extends BaseViewHolder, which supplies the item view, context, contact, listener,
 * mLlParentLayout and the helpers getName, isBombMessage and setSelfDestructTime used here.
 */
public class TextViewHolder extends BaseViewHolder {

    @Bind(R.id.tv_chat_time)
    public TextView tvChatTime;

    @Nullable
    @Bind(R.id.tv_chat_message)
    public TextView tvChatMessage;

    @Bind(R.id.view_selected_contact_chat_parent)
    View viewSelectedItem;

    @Bind(R.id.mTvAudioTime)
    CustomTextView mTvAudioTime;

    @Bind(R.id.mTvSeftDescTime)
    public CustomTextView mTvSelfDescTime;

    @Bind(R.id.mTvReplyContactName)
    CustomTextView mTvReplyContactName;

    @Bind(R.id.view_reply_contact_chat_parent)
    View mViewReplyParentLayout;

    @Bind(R.id.mCvReply)
    CardView mCvReply;

    @Bind(R.id.mIvReply)
    ImageView mIvReply;

    @Bind(R.id.mIvReplyPlay)
    ImageView mIvReplyPlay;

    @Bind(R.id.webUrlCardView)
    CardView webUrlCardView;

    @Bind(R.id.webUrlRoundedImageView)
    ImageView webUrlRoundedImageView;

    @Bind(R.id.webUrlTextPreview)
    CustomTextView webUrlTextPreview;

    @Bind(R.id.webUrlTextWebsite)
    public CustomTextView webUrlTextWebsite;

    @Bind(R.id.iv_reply_chat_media_image)
    ImageView mIvReplyChatMediaImage;

    @Bind(R.id.mTvReplyChatMessage)
    public CustomTextView mTvReplyChatMessage;

    @Bind(R.id.ll_reply_contact_chat_parent)
    LinearLayout mLlReplyParentLayout;

    @Nullable
    @Bind(R.id.relplyLayout)
    public LinearLayout relplyLayout;
    @Nullable
    @Bind(R.id.llChatView)
    public LinearLayout llChatView;
    @Nullable
    @Bind(R.id.mainLayout)
    public LinearLayout mainLayout;
    @Bind(R.id.slItemView)
    public SwipeLayout swipeLayout;
    /**
     * Stays true while taps find the swipe layout closed. A tap made while it is open sets it to
     * false, so the first tap after the layout closes is swallowed instead of delivered.
     */
    boolean wasClosed = true;

    @Bind(R.id.tv_contact_chat_date)
    TextView tvDate;

    @Bind(R.id.mTvEditMsg)
    CustomTextView mTvEditMsg;

    public TextViewHolder(View itemView, Context context, Contact contact, OnChatItemClickListener listener) {

        super(itemView, context, contact, listener);
        mLlParentLayout = (LinearLayout) itemView.findViewById(R.id.ll_contact_chat_parent);

    }

    /**
     * Only the value 0, which is View.VISIBLE, makes the selection overlay visible. Any other
     * value leaves the overlay unchanged, which is why bind sets it to VISIBLE or GONE again right
     * after calling this.
     */
    public void setVisibilityForSelected(int isVisible) {
        if (isVisible == 0) {
            viewSelectedItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set by bind to the adapter position; in this class it appears only in log output.
     */
    public int pos;
    /**
     * The last bound message. Every click handler passes it to the listener, so taps always refer
     * to the message from the most recent bind.
     */
    private Message chatMessage;
    /**
     * -1 means the reply text view's own line limit has not been saved yet. Once a file reply
     * saves it, every later reply bind restores it.
     */
    private int replyMaxLines = -1;

    /**
     * Order matters here: a null message hides the row and returns early, so everything after the
     * first block can assume a non-null message.
     */
    @Override
    public void bind(int position, Message chatMessage, ChatAdapterFaster adapter, boolean showDate) {
        this.chatMessage = chatMessage;
        pos = position;
        if (this.chatMessage == null) {
            // INVISIBLE rather than GONE keeps the row's space in the list.
            getItemView().setVisibility(View.INVISIBLE);
            Timber.d("chatMessage===================null" + pos);
            return;
        } else {
            // Runs on every bind of a non-null message, including rebinds of a row already on
            // screen.
            adapter.handleUnreadMessage(this.chatMessage);

            // Selection comes from the adapter's static list, which all holders share.
            setVisibilityForSelected((ChatAdapterFaster.selectedMessagesList.contains(this.chatMessage) ? View.VISIBLE : View.INVISIBLE));

            getItemView().setVisibility(View.VISIBLE);

            if (ChatAdapterFaster.selectedMessagesList.contains(this.chatMessage)) {
                Timber.d("bind===================selected" + pos);
                viewSelectedItem.setVisibility(View.VISIBLE);
            } else {
                Timber.d("bind===================not selected" + pos + ", id: " + this.chatMessage.getId());
                viewSelectedItem.setVisibility(View.GONE);
            }

            // showDate is decided by the adapter; the header shows the short date of this
            // message's own timestamp.
            if (showDate) {
                tvDate.setVisibility(View.VISIBLE);

                String time = TimeUtils.getShortDate(this.chatMessage.getTimestamp());
                tvDate.setText(time);
            } else {
                tvDate.setVisibility(View.GONE);
            }

            // The 45 px top padding applies only to the first row when it shows a date. A dated
            // row at any other position gets no top padding.
            if (tvDate.getVisibility() == View.VISIBLE) {
                if (position == 0) {
                    mainLayout.setPadding(0, 45, 0, 0);
                } else {
                    mainLayout.setPadding(0, 0, 0, 0);
                }
            } else {
                mainLayout.setPadding(0, 0, 0, 0);
            }

            if (tvChatMessage != null) {
                // Plain text is shown only when it is non-empty and the media type is neither
                // LOCATION nor WEBURL. For example, a LOCATION message that carries text still
                // hides the text view.
                if ((this.chatMessage.getMessageText() != null) && (!this.chatMessage.getMessageText().isEmpty())
                        && !this.chatMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt()) && !this.chatMessage.getMediaType().equals(structMessageProto.typeMessage.WEBURL.toInt())) {
                    tvChatMessage.setVisibility(View.VISIBLE);
                    tvChatMessage.setText(this.chatMessage.getMessageText());
                    // bit 1 of the message attribute marks an edited message
                    if ((chatMessage.getMessageAttribute() & CVConstants.MSG_ATTRIBUTE_EDIT) == CVConstants.MSG_ATTRIBUTE_EDIT) {
                        mTvEditMsg.setVisibility(View.VISIBLE);
                    } else {
                        mTvEditMsg.setVisibility(View.GONE);
                    }
                } else {
                    // Web links hide the plain text and draw their own preview. Every other case,
                    // including empty text, just hides the text view. The edit marker is not
                    // touched in either case.
                    if (this.chatMessage.getMediaType().equals(structMessageProto.typeMessage.WEBURL.toInt())) {
                        tvChatMessage.setVisibility(View.GONE);
                        bindWebUrlView();
                    } else {
                        tvChatMessage.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Reached only with a non-null message, since the null case returned above.
        tvChatTime.setText(TimeUtils.getTimestamp(this.chatMessage.getTimestamp()));

        // A self-destructing message cannot be left-swiped, and it shows its timer with a red icon
        // for own messages and a white icon for received ones.
        if (isBombMessage(this.chatMessage)) {
            swipeLayout.setLeftSwipeEnabled(false);
            Timber.d("isSelfDescMessage = " + this.chatMessage.getDeleteTime());

            mTvSelfDescTime.setVisibility(View.VISIBLE);
            setSelfDestructTime(mTvSelfDescTime, this.chatMessage, getContact());

            if (this.chatMessage.isMine()) {
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_red, 0, 0, 0);
            } else {
                mTvSelfDescTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bomblet_white, 0, 0, 0);
            }

            if (!this.chatMessage.isMine()) {
                // The delete time is multiplied by 1000. For example, a delete time of 10 gives a
                // delay of 10000, with both the period and the initial delay at 1000.
                int time = Utils.parseInt(this.chatMessage.getDeleteTime());
                int delay = time * 1000;
                long period = 1000;
                long initialDelay = 1000;

                // Only received self-destructing messages are scheduled here, keyed by message id
                // and contact id; own ones only show the timer. The call is made again on every
                // bind of such a row.
                SelfDistructionController.getInstance(null).scheduleForDeletion(this.chatMessage.getId(),
                        getContact().getId(), this.chatMessage, delay, period, initialDelay, 0L);
            }

        } else {
            // Re-enables left swipe and hides the timer, undoing any self-destruct setup left by
            // an earlier bind of this reused view.
            swipeLayout.setLeftSwipeEnabled(true);
            mTvSelfDescTime.setVisibility(View.INVISIBLE);
        }

        // Delivery icons appear only on own messages. Delivery shows sent, MessageDelivered shows
        // received and MessageViewed shows read. Waiting, NoInternet and any other state show the
        // waiting icon.
        if (this.chatMessage.isMine()) {
            Timber.d(" bind===================position" + pos + ", id: " + this.chatMessage.getId() + ", delivery: " + this.chatMessage.getDelivery());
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

        Long messageReplyId = this.chatMessage.getMessageReplyId();
        Message originalMessage = this.chatMessage.getOriginalMessage();

        // The quoted block needs both the reply id and the loaded original message; if either is
        // missing, the block is hidden.
        if ((messageReplyId == null) || (originalMessage == null)) {
            relplyLayout.setVisibility(View.GONE);
        } else {
            relplyLayout.setVisibility(View.VISIBLE);

            // Name of the other party, used as the quoted author when the original is not mine.
            String name = getName();

            if (originalMessage != null) {
                // set contact name and text color
                if (originalMessage.isMine()) {
                    mTvReplyContactName.setText(R.string.you);
                    mTvReplyContactName.setTextColor(ContextCompat.getColor(getContext(), R.color.myChatTextColor));
                    mTvReplyChatMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.myChatTextColor));
                } else {
                    mTvReplyContactName.setText(name);
                    mTvReplyContactName.setTextColor(ContextCompat.getColor(getContext(), R.color.hisChatTextColor));
                    mTvReplyChatMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.hisChatTextColor));
                }

                // set reply card color
                if (this.chatMessage.isMine()) {
                    mViewReplyParentLayout.setBackgroundResource(R.drawable.chat_reply_bubble_bg);
                    // These overwrite the colours picked above from the original's author, so the
                    // final text colour follows whether the current message is mine.
                    mTvReplyContactName.setTextColor(ContextCompat.getColor(getContext(), R.color.myChatTextColor));
                    mTvReplyChatMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.myChatTextColor));
                } else {
                    mViewReplyParentLayout.setBackgroundResource(R.drawable.chat_reply_bubble_his_bg);
                    mTvReplyContactName.setTextColor(ContextCompat.getColor(getContext(), R.color.hisChatTextColor));
                    mTvReplyChatMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.hisChatTextColor));
                }

                // set reply details
                if (replyMaxLines != -1) {
                    mTvReplyChatMessage.setMaxLines(replyMaxLines);
                }
                // Each branch decides which of the small icon (mIvReply) and the thumbnail card
                // (mCvReply) is visible and what label the quoted text shows.
                if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.TEXT.toInt())) {
                    String messageText = (originalMessage != null) ? originalMessage.getMessageText() : "";

                    mTvReplyChatMessage.setText(messageText);

                    mIvReply.setVisibility(View.GONE);
                    mCvReply.setVisibility(View.GONE);
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
                    mIvReply.setVisibility(View.VISIBLE);
                    mCvReply.setVisibility(View.GONE);

                    mIvReply.setImageResource(R.drawable.tiny_geo);
                    mTvReplyChatMessage.setText(R.string.location);

                    String messageText = (originalMessage != null) ? originalMessage.getMessageText() : "";
                    if(!messageText.isEmpty() && messageText.contains("longitude:")) {

                        // This expects text of the form "latitude: 12.5 longitude: 3.25", which
                        // gives latitude "12.5" once the spaces are stripped. Text without
                        // "longitude:" is skipped, because indexOf would return -1 for it.
                        String latitude = messageText.substring(0, messageText.indexOf("longitude:")).replace("latitude:", "");
                        String longitude = messageText.replace("latitude: " + latitude, "").replace("longitude:", "");

                        latitude = latitude.replaceAll(" ", "");
                        longitude = longitude.replaceAll(" ", "");
                    }
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.AUDIO.toInt())) {
                    mIvReply.setVisibility(View.VISIBLE);
                    mCvReply.setVisibility(View.GONE);

                    mIvReply.setImageResource(R.drawable.tiny_voice);
                    mTvReplyChatMessage.setText(R.string.voice);
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
                    // Image, GIF and file replies show the card without the play overlay; only the
                    // video branch turns the overlay on.
                    mCvReply.setVisibility(View.VISIBLE);
                    mIvReply.setVisibility(View.GONE);
                    mIvReplyPlay.setVisibility(View.GONE);

                    String fileName = originalMessage.getMessageMediaFile();

                    mTvReplyChatMessage.setText(R.string.image);

                    if(fileName != null && fileName.startsWith("content://")) {
                        Uri photoUri = Uri.parse(fileName);
                        Picasso.with(getContext())
                                .load(photoUri)
                                .error(R.drawable.placeholder_big)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(mIvReplyChatMediaImage);
                    } else {
                        CVImageLoader.getInstance()
                                .loadImage(Utils.isEncrypted(originalMessage.getMessageExtraInfo()),
                                        Utils.isBuggyEncryption(originalMessage.getMessageExtraInfo()),
                                        fileName,
                                        mIvReplyChatMediaImage);
                    }
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
                    mCvReply.setVisibility(View.VISIBLE);
                    mIvReply.setVisibility(View.GONE);
                    mIvReplyPlay.setVisibility(View.VISIBLE);

                    String fileName = originalMessage.getMessageMediaFile();

                    mTvReplyChatMessage.setText(R.string.video);

                    // The file path is prefixed with "video:" before Picasso loads it, without
                    // network access.
                    Picasso.with(getContext())
                            .load("video:" + fileName)
                            .networkPolicy(NetworkPolicy.OFFLINE)
                            .into(mIvReplyChatMediaImage);
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.WEBURL.toInt())) {
                    // Link replies show the quoted link text with no icon or thumbnail.
                    mCvReply.setVisibility(View.GONE);
                    mIvReply.setVisibility(View.GONE);

                    String messageText = (originalMessage != null) ? originalMessage.getMessageText() : "";
                    mTvReplyChatMessage.setText(messageText);
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
                    mCvReply.setVisibility(View.VISIBLE);
                    mIvReply.setVisibility(View.GONE);
                    mIvReplyPlay.setVisibility(View.GONE);

                    String fileName = originalMessage.getMessageMediaFile();

                    mTvReplyChatMessage.setText(R.string.gif);

                    boolean isMine = originalMessage.isMine();
                    boolean isEncrypted = Utils.isEncrypted(originalMessage.getMessageExtraInfo());

                    Timber.d("bind origMessage, isMine: " + isMine + ", isEncrypted: " + isEncrypted);
                    // Own unencrypted GIFs are decoded from the file path right here on the
                    // calling thread. An IOException is printed and the image is cleared.
                    // All other GIFs are decrypted and shown by a GifDecryptor
                    // AsyncTask.
                    if(isMine && !isEncrypted) {
                        try {
                            GifDrawable gifDrawable = new GifDrawable(fileName);
                            mIvReplyChatMediaImage.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mIvReplyChatMediaImage.setImageDrawable(null);
                        }
                    } else {
                        GifDecryptor asyncTask = new GifDecryptor(Utils.isBuggyEncryption(originalMessage.getMessageExtraInfo()),
                                mIvReplyChatMediaImage, null);
                        asyncTask.execute(fileName);
                    }
                }
                else if (originalMessage.getMediaType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
                    mCvReply.setVisibility(View.VISIBLE);
                    mIvReply.setVisibility(View.GONE);
                    mIvReplyPlay.setVisibility(View.GONE);

                    // The original line limit is saved first and restored for other reply types.
                    if (replyMaxLines == -1) {
                        // For example, if the view allows 3 lines, 3 is saved here and the file
                        // name is shown on 1 line; the next bind of a text reply then sets 3 lines
                        // again.
                        replyMaxLines = mTvReplyChatMessage.getMaxLines();
                    }
                    mTvReplyChatMessage.setMaxLines(1);
                    mTvReplyChatMessage.setText(originalMessage.getFileName());

                    // The thumbnail is an icon chosen by the adapter from the file extension.
                    ChatAdapterFaster.setMediaTypeImage(originalMessage.getFileExtension(), mIvReplyChatMediaImage);
                }
            }
        }
    }

    /**
     * Fills the link preview from the message's metadata JSON. With no metadata, it falls back to
     * showing the linked text alone.
     */
    private void bindWebUrlView() {
        String url_json = chatMessage.getMetaData();
        // Treats null and empty metadata the same way, both taking the fallback branch.
        if (!StringUtils.isNullOrEmpty(url_json)) {
            WebUrlPreview.WebUrlPreviewData data = WebUrlPreview.getWebUrlPreviewData(url_json);
            String mDescription = data.getmDescription();
            if (!StringUtils.isNullOrEmpty(mDescription)) {
                webUrlTextPreview.setText(mDescription);
                webUrlTextPreview.setVisibility(View.VISIBLE);
            } else {
                webUrlTextPreview.setVisibility(View.GONE);
            }

            // With metadata present, the link text is underlined over its full length rather than
            // passed through Linkify.
            SpannableString content = new SpannableString(chatMessage.getMessageText());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            webUrlTextWebsite.setText(content);

            String urlCardImageLink = data.getmImageLink();
            if (!StringUtils.isNullOrEmpty(urlCardImageLink)) {
                String mImageLink2 = urlCardImageLink.replaceAll("\\/", "/");
                // The card becomes visible only after Picasso reports the image loaded. On error,
                // the image is cleared and the card hidden, so a failed load leaves just the text.
                Picasso.with(getContext()).load(mImageLink2).into(webUrlRoundedImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        webUrlCardView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        webUrlRoundedImageView.setImageDrawable(null);
                        webUrlCardView.setVisibility(View.GONE);
                    }
                });
            } else {
                // Without an image link, the card is hidden and any image left from a previous
                // message bound to this reused view is cleared.
                webUrlRoundedImageView.setImageDrawable(null);
                webUrlCardView.setVisibility(View.GONE);
            }

        } else {
            // With no metadata, the raw text gets clickable web URLs through Linkify, and both the
            // preview text and the card are hidden.
            webUrlTextWebsite.setText(chatMessage.getMessageText());
            Linkify.addLinks(webUrlTextWebsite, Linkify.WEB_URLS);
            webUrlRoundedImageView.setImageDrawable(null);

            webUrlTextPreview.setVisibility(View.GONE);
            webUrlCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Taps on the quoted block use type 3; the other plain taps use 1, and every long press uses
     * 2.
     */
    @OnClick(R.id.ll_reply_contact_chat_parent)
    void parentReplyClick() {
        clickIfSwipeIsNotOpen(chatMessage, 3);
    }

    @OnClick(R.id.slItemView)
    void swipeReplyClick() {
        clickIfSwipeIsNotOpen(chatMessage, 1);
    }


    /**
     * Returns true whatever the helper decides, so the long press is consumed even when it was
     * swallowed.
     */
    @OnLongClick(R.id.slItemView)
    boolean swipeReplyLongClick() {
        clickIfSwipeIsNotOpen(chatMessage, 2);
        return true;
    }

    @OnClick(R.id.ll_contact_chat_parent)
    void parentClick() {
        clickIfSwipeIsNotOpen(chatMessage, 1);
    }

    @OnLongClick(R.id.ll_contact_chat_parent)
    boolean parentLongClick() {
        clickIfSwipeIsNotOpen(chatMessage, 2);
        return true;
    }

    @OnClick(R.id.tv_chat_message)
    void textClick() {
        clickIfSwipeIsNotOpen(chatMessage, 1);
    }


    @OnLongClick(R.id.tv_chat_message)
    boolean textLongClick() {
        clickIfSwipeIsNotOpen(chatMessage, 2);
        return true;
    }


    @OnLongClick(R.id.ll_reply_contact_chat_parent)
    boolean parentReplyLongClick() {
        clickIfSwipeIsNotOpen(chatMessage, 2);
        return true;
    }


    /**
     * Delivers the event only when the swipe layout is closed now and was also closed at the
     * previous tap. A tap while the layout is open sets wasClosed to false and is dropped. The
     * first tap after it closes only resets the flag, and the tap after that reaches the listener.
     * Returns the flag as it stands after the update.
     */
    private boolean clickIfSwipeIsNotOpen(Message message, int type) {
        if (SwipeLayout.Status.Close == swipeLayout.getOpenStatus()) {
            if (wasClosed) {
                getListener().onItemClickListener(message, type);
            } else {
                wasClosed = true;
            }
        } else {
            wasClosed = false;
        }
        return wasClosed;
    }
}
