/*
 * Shows one chat list row per Contact and keeps rows current without full rebinds. A full bind
 * fills a row from its Contact and last Message, wires the row's buttons to the lock, unlock,
 * hide, unhide and delete dialogs, and records the holder in two lookup maps. The EventBus
 * handlers for message status, online status and typing use those maps to find the live holder.
 * They then either call notifyItemChanged with a small payload list, which the payload bind reads
 * back, or change the views directly. Dialog callbacks update the Contact, and in some cases the
 * database, and then call notifyDataSetChanged.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.chat.ChatLongPressActivity;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgConnectionProto;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.ui.dialogs.ILockDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnhideChatDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnlockChatDialogCallback;
import com.mimero.crypviser.ui.fragments.IFragmentInteractionListener;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Adapter for the chat list, with one row per Contact. It also answers the delete, lock, unlock
 * and unhide dialogs it opens. It registers itself on the default EventBus when built, so quit()
 * must be called once the list is no longer shown.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> implements ICustomAlertDialogListener, ILockDialogCallback, IUnlockChatDialogCallback, IUnhideChatDialogCallback
{
	private Context _context;
	/**
	 * Null until setChatList runs, and getItemCount reports 0 until then. The list is held by
	 * reference, so changes made to its contacts show on the next bind.
	 */
	private List<Contact> list = null;
	/**
	 * Marker placed first in a delivery status payload, and the payload bind compares its first
	 * element against it.
	 */
	private static final int TYPE_DELIVERY_STATUS = 1;
	private static final int MESSAGE_TYPING = 2;
	private OnCustomItemClickListener listener;
	private IFragmentInteractionListener mListener;
	private IChatAdapterInterface chatAdapterInterface;
	/**
	 * new Handler() ties to the constructor's thread's looper, so typing timeouts run there and
	 * touch views from that thread.
	 */
	private Handler mTypingHandler;
	/**
	 * Filled by ViewHolder.bind on every full bind. This map is keyed by the row's last message ID
	 * and the next one by contact account. A holder's earlier entries are removed when it is
	 * rebound, so a key maps to the holder currently bound for it.
	 */
	private Map<String, ViewHolder> contactsViewHolderMap = new LinkedHashMap<>();
	private Map<String, ViewHolder> contactNameViewHolderMap = new LinkedHashMap<>();
	/**
	 * Holds the pending TypingRunnable per user login, so a new typing event can cancel the
	 * previous timeout. An entry is replaced by the next event and is not removed after it runs.
	 */
	private Map<String, Runnable> typingRunnableMap = new LinkedHashMap<>();

	public ChatListAdapter(Context context, IFragmentInteractionListener listener, IChatAdapterInterface chatAdapterInterface, OnCustomItemClickListener customItemClickListener)
	{
		this._context = context;
		this.listener =customItemClickListener;
		mListener = listener;
		this.chatAdapterInterface = chatAdapterInterface;
		mTypingHandler = new Handler();
		EventBus.getDefault().register(this);
	}


	@Override
	public void onViewAttachedToWindow(@NonNull ViewHolder holder)
	{
		super.onViewAttachedToWindow(holder);
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull ViewHolder holder)
	{
		super.onViewDetachedFromWindow(holder);
	}

	public void quit() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * notifyDataSetChanged rebinds every visible row, which also refills the holder maps through
	 * ViewHolder.bind.
	 */
	public void setChatList(List<Contact> contactList) {
		list = contactList;
		notifyDataSetChanged();
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		// attachToRoot is false because RecyclerView adds the row itself. The parent is still
		// passed so the layout's params are applied.
		View view = inflater.inflate(R.layout.chat_list_item, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
		if (!payloads.isEmpty()) {
			// Only the first payload is read. Each payload is a List built by an EventBus handler
			// below, either [TYPE_DELIVERY_STATUS, deliveryType] or [isOnline].
			List<Object> list = (List<Object>) payloads.get(0);
			// A non-Integer first element, such as the Boolean online flag, gives 0 and skips the
			// delivery branch. Example: [1, MessageViewed] gives extra 1 and shows the read icon.
			int extra = list.get(0) instanceof Integer ? (int) list.get(0) : 0;
			if (extra == TYPE_DELIVERY_STATUS) {
				String messageId = this.list.get(position).getMessageID();
				int deliveryType = (int) list.get(1);
				// Prefers the holder recorded for this row's message ID and falls back to the
				// holder being bound when none is recorded.
				ViewHolder holderTemp = contactsViewHolderMap.get(messageId);
				if (holderTemp == null) holderTemp = holder;

				Timber.d(" onBindViewHolder, messageId: " + messageId + ", deliveryType: " + deliveryType);

				updateMessageDeliveryDrawable(deliveryType, holderTemp);
			}

			if (list.get(0) instanceof Boolean) {
				boolean isOnline = list.get(0) == Boolean.TRUE;
				// The dot shows only if the contact enabled online status. holder.contact is the
				// contact from this holder's last full bind.
				boolean showOnline = holder.contact.getEnableOnlineStatus() == csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt();
				setUserState(isOnline, holder.user_status, showOnline);
			}
		} else
			super.onBindViewHolder(holder, position, payloads);
	}

	/**
	 * Maps a delivery state to an icon, and Waiting and NoInternet share the waiting icon. A value
	 * matching none of the six states leaves the current icon unchanged.
	 */
	private void updateMessageDeliveryDrawable(int deliveryType, ViewHolder holder) {
		if (deliveryType == DeliveryState.Delivery.toInt()) {
			holder.mTvMessageDeliveryStatus.setImageResource(R.drawable.sent);
		} else if (deliveryType == DeliveryState.MessageDelivered.toInt()) {
			holder.mTvMessageDeliveryStatus.setImageResource(R.drawable.received);
		} else if (deliveryType == DeliveryState.MessageViewed.toInt()) {
			holder.mTvMessageDeliveryStatus.setImageResource(R.drawable.read);
		} else if (deliveryType == DeliveryState.Waiting.toInt()) {
			holder.mTvMessageDeliveryStatus.setImageResource(R.drawable.waiting);
		} else if (deliveryType == DeliveryState.NoInternet.toInt()) {
			holder.mTvMessageDeliveryStatus.setImageResource(R.drawable.waiting);
		} else if (deliveryType == DeliveryState.Failed.toInt()) {
			holder.mTvMessageDeliveryStatus.setImageResource(R.drawable.attention);
		}
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int pos) {
		Contact contact = list.get(pos);
		// Must run first, because it sets holder.contact and pos and refreshes the lookup maps
		// that the event handlers and the final online-state line rely on.
		holder.bind(pos);
		int unreadCtr = contact.getUnreadMessages();
		// Caps the badge text: 150 unread gives 99+, and 7 gives 7. At 0 the badge is INVISIBLE
		// and keeps its space, while the silent icon below uses GONE.
		String unreaded = unreadCtr > 99 ? "99+" : String.valueOf(unreadCtr);
		if (unreadCtr > 0) {
			holder.mTvMessageCount.setVisibility(View.VISIBLE);
			holder.mTvMessageCount.setText(unreaded);
		} else {
			holder.mTvMessageCount.setVisibility(View.INVISIBLE);
		}

		if (contact.isSilent()) {
			holder.mTvSilent.setVisibility(View.VISIBLE);
		} else {
			holder.mTvSilent.setVisibility(View.GONE);
		}

		// Holders are recycled, so the options panel is collapsed on every full bind. Otherwise a
		// row could show a panel left open for another contact.
		holder.mRlOptions.setVisibility(View.GONE);
		holder.mIvClose.setImageResource(R.drawable.open);

		// The listeners set here capture contact and pos from this bind, so they act on the row as
		// it was at its last full bind. This one toggles the options panel together with the
		// open/close icon.
		holder.mIvClose.setOnClickListener(view -> {
			if (holder.mRlOptions.getVisibility() == View.VISIBLE) {
				holder.mRlOptions.setVisibility(View.GONE);
				holder.mIvClose.setImageResource(R.drawable.open);
			} else {
				holder.mRlOptions.setVisibility(View.VISIBLE);
				holder.mIvClose.setImageResource(R.drawable.close);
			}
		});

		// A chat counts as locked when its lock hash is non-null and non-empty. A locked chat
		// opens the unlock dialog with openChat true instead of notifying the item click listener.
		holder.mLlMain.setOnClickListener(view -> {
			String lockHash = contact.getLockHash();
			if ((lockHash != null) && !lockHash.isEmpty()) {
				showUnlockChatDialog(contact, true);
			} else {
				listener.onItemClickListener(pos, 1);
			}
		});

		// Hidden state is tested only for a null hide hash. The lock checks also treat an empty
		// hash as unlocked.
		if (contact.getHideHash() != null) {
			holder.mIvHide.setImageResource(R.drawable.eye_btn_unhide);
			holder.mIvHide.setColorFilter(ContextCompat.getColor(_context, R.color.color_grey), PorterDuff.Mode.MULTIPLY);
			holder.mIvUnHide.setVisibility(View.VISIBLE);
		} else {
			holder.mIvHide.setImageResource(R.drawable.hide_chat);
			holder.mIvHide.setColorFilter(ContextCompat.getColor(_context, R.color.color_grey), PorterDuff.Mode.MULTIPLY);
			holder.mIvUnHide.setVisibility(View.GONE);
		}

		holder.mIvHide.setOnClickListener(view -> {
			if (contact.getHideHash() == null) {
				showHideChatDialog(contact);
			} else {
				showUnhideChatDialog(contact);
			}
		});

		// For a locked chat the unlock dialog gets openChat false. An unlocked chat gets the lock
		// dialog with this row's position, which onLockClickSuccess later uses.
		holder.mIvLockUnlock.setOnClickListener(view -> {
			String lockHash = contact.getLockHash();
			if ((lockHash != null) && !lockHash.isEmpty()) {
				showUnlockChatDialog(contact, false);
			} else {
				showLockChatDialog(contact, pos);
			}
		});
		// Returning true consumes the long press, so the click listener on mLlMain does not fire
		// when the finger lifts.
		holder.mLlMain.setOnLongClickListener(view -> {
			Intent intent = new Intent(_context, ChatLongPressActivity.class);
			_context.startActivity(intent);
			return true;
		});
		// A locked chat goes through the unlock dialog with the row position, so unlockChat then
		// deletes the messages. An unlocked chat gets a confirmation that leads to onClickOk.
		holder.mIvDelete.setOnClickListener(view -> {
			String lockHash = contact.getLockHash();
			if ((lockHash != null) && !lockHash.isEmpty()) {
				showLockedChatDeleteDialog(contact, pos);
			} else {
				deleteChat(view.getContext(), contact);
			}
		});


		if (UIUtils.isMarqueedTextView(holder.mTvName)) {
			holder.mTvName.setSelected(true);
		}
		// Builds the shown name. First Ann and last Lee give "Ann Lee", an empty first name with
		// last Lee gives " Lee" with a leading space, and both empty fall back to the user name.
		String name = "";
		if (!TextUtils.isEmpty(contact.getCryptViserFirstName()))
			name = contact.getCryptViserFirstName();
		if (!TextUtils.isEmpty(contact.getCryptViserLastName()))
			name += (" " + contact.getCryptViserLastName());
		if (TextUtils.isEmpty(name))
			name = contact.getCryptViserUserName();
		holder.mTvName.setText(name);
		// getPresence() is dereferenced, so a contact with null presence throws here. The result
		// later hides the lock and hide buttons and the delivery icon.
		boolean isSubscribed = contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString());
		Message message = list.get(pos).getLastMessage();

		if (message != null) {
			MessageWrapper messageWrapper = new MessageWrapper(message, contact);
			holder.mTvMessage.setText(messageWrapper.getText());
			holder.mTvMessage.setVisibility(View.VISIBLE);
			// A full bind clears any typing label left on a recycled holder.
			holder.mTvTypingStatus.setVisibility(View.GONE);
			holder.mTvTime.setText(TimeUtils.getTimestamp(message.getTimestamp()));
			holder.mTvDate.setText(TimeUtils.getDatestamp(message.getTimestamp()));

			holder.mIvLockUnlock.setVisibility(View.VISIBLE);
			holder.mIvHide.setVisibility(View.VISIBLE);

			// A locked chat hides the preview text behind a lock icon, and the lock button shows
			// the unlock image.
			if (isLocked(contact)) {
				holder.mTvMessage.setText("");
				holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tiny_lock, 0, 0, 0);
				holder.mIvLockUnlock.setImageResource(R.drawable.unlock_chat);
			} else {
				// A draft takes precedence over the last message's type, and its text is the draft
				// label followed by the draft.
				if (isDraftsMessage(contact)) {
					setIconAndMessage(_context.getResources().getString(R.string.draft) + contact.getDraftMessage(), 0, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
					setIconAndMessage(R.string.image, R.drawable.tiny_img, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
					setIconAndMessage(R.string.video, R.drawable.tiny_video, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.AUDIO.toInt())) {
					setIconAndMessage(R.string.voice, R.drawable.tiny_voice, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.LOCATION.toInt())) {
					setIconAndMessage(R.string.location, R.drawable.tiny_geo, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
					setIconAndMessage(R.string.file, R.drawable.data_m, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
					setIconAndMessage(R.string.gif, R.drawable.tiny_img, holder);
				} else if (messageWrapper.getMessageType().equals(structMessageProto.typeMessage.CALL.toInt())) {
					if (messageWrapper.isMissedVideoCall())
						setIconAndMessage(R.string.missed_call, R.drawable.video_call_missed, holder);
					else
						setIconAndMessage(R.string.missed_call, R.drawable.call_missed, holder);
				} else {
					setIconAndMessage(messageWrapper.getText(), 0, holder);
				}
				holder.mIvLockUnlock.setImageResource(R.drawable.lock_chat);
			}

			// The delivery icon shows only for the user's own message in an unlocked, subscribed
			// chat with no draft.
			if (!message.isMine() || isLocked(contact) || !isSubscribed || isDraftsMessage(contact)) {
				holder.mTvMessageDeliveryStatus.setVisibility(View.GONE);
			} else {
				holder.mTvMessageDeliveryStatus.setVisibility(View.VISIBLE);
				updateMessageDeliveryDrawable(message.getDelivery(), holder);
			}
		} else {
			holder.mTvMessage.setText("");
			holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.mTvTime.setText("");
			holder.mTvDate.setText("");
			holder.mIvHide.setVisibility(View.GONE);
			holder.mIvLockUnlock.setVisibility(View.GONE);
			// Only the image is cleared here, and the delivery icon keeps whatever visibility it
			// had before.
			holder.mTvMessageDeliveryStatus.setImageDrawable(null);
		}

		if (Utils.isString(contact.getCryptViserAvatar())) {
			Picasso.with(_context)
			       .load(contact.getCryptViserAvatar())
			       .placeholder(R.drawable.placeholder_40)
			       .error(R.drawable.placeholder_40)
			       .into(holder.mIvUserImage);
		} else {
			// Cancelling first stops a load still pending from this view's previous bind from
			// replacing the placeholder later.
			Picasso.with(_context).cancelRequest(holder.mIvUserImage);
			holder.mIvUserImage.setImageResource(R.drawable.placeholder_40);
		}

		// Runs after the message branch, so an unsubscribed contact's row always shows the
		// unsubscribed text and icon instead of the preview.
		if (!isSubscribed) {
			holder.mIvHide.setVisibility(View.GONE);
			holder.mIvLockUnlock.setVisibility(View.GONE);
			setIconAndMessage(R.string.user_unsubscribed_chat, R.drawable.voice_stop, holder);
		}

		// Uses holder.contact, which equals contact unless bind threw and left an older contact in
		// place.
		boolean isAvailable = holder.contact.getEnableOnlineStatus() == csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt();
		setUserState(contact.isOnline(), holder.user_status, isAvailable);
	}

	/**
	 * A resId of 0 removes the left drawable, which clears icons left over from an earlier bind.
	 */
	private void setIconAndMessage(String message, int resId, ViewHolder holder) {
		holder.mTvMessage.setText(message);
		holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	private void setIconAndMessage(int stringId, int resId, ViewHolder holder) {
		holder.mTvMessage.setText(stringId);
		holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	/**
	 * The dot needs both the contact online and online status enabled. Otherwise it is INVISIBLE,
	 * so the layout does not shift.
	 */
	private void setUserState(boolean isOnline, ImageView timelineUserState, boolean isAvailable) {
		if (isOnline && isAvailable) {
			timelineUserState.setVisibility(View.VISIBLE);
			timelineUserState.setImageResource(R.drawable.stat_online);
		} else {
			timelineUserState.setVisibility(View.INVISIBLE);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private Contact contact;

		@Bind(R.id.mRlOptions)RelativeLayout mRlOptions;

		@Bind(R.id.mIvDelete) ImageView mIvDelete;

		@Bind(R.id.mIvLockUnlock) ImageView mIvLockUnlock;

		@Bind(R.id.mIvHide) ImageView mIvHide;

		@Bind(R.id.mIvClose) ImageView mIvClose;

		@Bind(R.id.mIvUserImage) RoundedImageView mIvUserImage;

		@Bind(R.id.mTvName)CustomTextView mTvName;

		@Bind(R.id.mTvMessage)com.mimero.crypviser.Utils.CustomTextView mTvMessage;

		@Bind(R.id.mTvTypingStatus)com.mimero.crypviser.Utils.CustomTextView mTvTypingStatus;

		@Bind(R.id.mTvTime)com.mimero.crypviser.Utils.CustomTextView mTvTime;

		@Bind(R.id.mTvDate)com.mimero.crypviser.Utils.CustomTextView mTvDate;

		@Bind(R.id.mLlMain)LinearLayout mLlMain;

		@Bind(R.id.mTvMessageCount)com.mimero.crypviser.Utils.CustomTextView mTvMessageCount;

		@Bind(R.id.mTvSilent)ImageView mTvSilent;

		@Bind(R.id.mIvUnHide) ImageView mIvUnHide;

		@Bind(R.id.mTvMessageDeliveryStatus)
		ImageView mTvMessageDeliveryStatus;

		@Bind(R.id.user_status) ImageView user_status;

		/**
		 * Position at the last full bind. The event handlers pass it to notifyItemChanged, and
		 * TypingRunnable reads the list at this index.
		 */
		public int pos;

		public ViewHolder(View itemView) {
			super(itemView);
			// Fills the @Bind fields, so every view field is non-null once construction finishes.
			ButterKnife.bind(this, itemView);
		}

		/**
		 * pos is assigned before the list lookup. If the lookup throws, pos is new while contact
		 * keeps its earlier value and the holder has no map entries. The exception is logged and
		 * not rethrown.
		 */
		public void bind(int pos) {
			try {
				this.pos = pos;         //Set currentPosition
				// Drops this holder's entries under its previous contact's keys, so an old message
				// ID or account no longer reaches a recycled holder.
				contactsViewHolderMap.values().remove(this);
				contactNameViewHolderMap.values().remove(this);
				contact = list.get(this.pos);
				// A key already held by another holder is taken over by this one.
				contactsViewHolderMap.put(contact.getMessageID(), this);
				contactNameViewHolderMap.put(contact.getAccount(), this);
			} catch (Exception e) {
				Timber.e("Exception in ChatListAdapter ViewHolder : " + e.getLocalizedMessage());
			}
		}
	}


	/**
	 * Clears the chat lock and refreshes the list.
	 */
	@Override
	public void unlockChat(Contact contact, boolean connectionIsOnline, boolean alreadyUnlocked, int position){
		// The stored lock hash is cleared first, and the in-memory contact after it, so the rebind
		// shows the chat unlocked.
		DBContactUtils.saveLockHash(null, contact);
		contact.setLockHash(null);
		contact.setLockingChat(false);
		// showLockedChatDeleteDialog hands the row position to the dialog, and
		// showUnlockChatDialog hands -1. A real position also deletes that chat's messages; -1
		// only clears the lock on the given contact.
		if(position != -1){
			list.get(position).setLockingChat(false);
			// Uses the same message deletion call as onClickOk.
			DBMessageUtils.deleteCorrespondentMessages(contact.getId(), contact.getCryptViserUserName(), true);
		}else{
			contact.setLockHash(null);
			contact.setLockingChat(false);
			FlurryHelper.logUnLockChatEvent("in_chat_list");
		}
		notifyDataSetChanged();
	}

	@Override
	public void unhideChatDialog(Contact contact) {
		// Clears the hide state on the given contact.
		contact.setHideHash(null);
		// notifyDataSetChanged rebinds the row, which then shows the hide icon again and hides
		// mIvUnHide.
		contact.setHiddenChat(false);
		notifyDataSetChanged();
	}

	private void showUnlockChatDialog(Contact contact, boolean openChat) {
		// Position -1 makes the unlockChat callback only clear the lock, without deleting
		// messages.
		UIUtils.showUnlockChatDialog(contact, _context, null, -1, mListener, openChat, this, false, false);
	}

	private void showUnhideChatDialog(Contact contact) {
		UIUtils.showUnhideChatDialog(contact,_context,true, this);
	}


	private void showLockedChatDeleteDialog(Contact contact, int pos) {
		// Passes the row position and no interaction listener, so unlockChat also deletes this
		// chat's messages.
		UIUtils.showUnlockChatDialog(contact, _context, null, pos, null, false, this, false, false);
	}

	private void deleteChat(Context context, Contact contact) {
		// The confirmation names the contact by first name only. This adapter is passed as the
		// listener whose onClickOk handles the confirm.
		UIUtils.showCustomAlertWithDelete(context, contact, this,
				String.format(context.getString(R.string.delete_confirm),
						contact.getCryptViserFirstName()), false);
	}

	@Override
	public void onClickOk(Contact contact) {
		DBMessageUtils.deleteCorrespondentMessages(contact.getId(), contact.getCryptViserUserName(), true);
		// Only the exact Unsubscribed presence removes the contact. Any other presence, including
		// Subscribed, keeps the contact and only clears its has-message flag.
		boolean isNotSubscribed = contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Unsubscribed.toString());
		if (isNotSubscribed) {
			// The account is copied before the contact is deleted, for use by the delayed block.
			final String recipient = contact.getAccount();
			XMPPChatManager.getInstance().removeABCProto(contact.getAccount());
			DBContactUtils.deleteContactById(contact.getId(), contact.getCryptViserUserName(), true);
			// new Handler() ties to the current thread's looper, so onClickOk has to run on a
			// looper thread. After 500 ms the XMPP side unsubscribes, deletes the contact and
			// records a Deleted history entry, after the local deletions above.
			new Handler().postDelayed(() -> {
				XmppConnectionManager.getInstance().setUnsubscribe(recipient);
				XMPPChatManager.getInstance().deleteContact(recipient);
				XMPPChatManager.getInstance().addRequestHistory(recipient, DBRequestHistoryContactUtils.RequestHistoryStatus.Deleted);
			},500);
		} else {
			DBContactUtils.setHasMessage(0, contact.getId());
		}
		// This only rebinds the rows; the adapter's list itself is not changed here.
		notifyDataSetChanged();

	}

	private boolean isLocked(Contact contact) {
		// The same test used in the click listeners, where a null or empty hash means unlocked.
		return (contact.getLockHash() != null) && !contact.getLockHash().isEmpty();
	}

	private void showHideChatDialog(Contact contact) {
		UIUtils.showHideChatDialog(contact, _context, false, null, null);
	}

	private void showLockChatDialog(Contact contact, int pos) {
		UIUtils.showLockChatDialog(contact, _context, pos, this);
	}

	@Subscribe
	public void on(DBContactUtils.ContactUpdateEvent event) {
		// @Subscribe without a thread mode runs on the thread that posted the event.
		chatAdapterInterface.reload();
	}

	/**
	 * Updates the delivery status icon of the item holding the changed message.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void on(DBMessageUtils.MessageStatusEvent event) {
		Timber.d("MessageStatusEvent message ID = " + event.messageID + " deliveryType =" + event.deliveryType);

		// Only a result value of 0 updates a row, and other results are ignored.
		if (event.result.getValue() == 0) {
			// Only a row whose last full bind recorded this message ID is updated. A status for an
			// older message in the chat finds no holder and changes nothing.
			ViewHolder holder = contactsViewHolderMap.get(event.messageID);
			if (holder != null) {
				List<Object> payloads = new ArrayList<>();
				payloads.add(TYPE_DELIVERY_STATUS);
				payloads.add(event.deliveryType);
				// Handled by the payload bind. Example: a delivered status becomes [1,
				// MessageDelivered], and the row shows the received icon without a full rebind.
				notifyItemChanged(holder.pos, payloads);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void on(Events.UserStatusRefresh ev) {
		// Matched by account, which is the key contactNameViewHolderMap uses.
		ViewHolder holder = contactNameViewHolderMap.get(ev.contactLogin);
		if (holder != null) {
			List<Object> payloads = new ArrayList<>();
			// A one-element Boolean payload selects the online-state branch of the payload bind.
			payloads.add(ev.isOnline);
			notifyItemChanged(holder.pos, payloads);
		}
	}

	@Override
	public void onLockClickSuccess(int position, Contact contact) {
		// Copies the new hash into the row's list item, which isLocked checks on the rebind.
		list.get(position).setLockHash(contact.getLockHash());
		list.get(position).setLockingChat(true);
		notifyDataSetChanged();
	}
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void on(Events.userIsTyping ev) {
		Timber.i(""+ev.userLogin);
		ViewHolder holder = contactNameViewHolderMap.get(ev.userLogin);
		if (holder != null) {
			// The views are changed directly rather than through notifyItemChanged, so a full
			// rebind of this row before the timeout also clears the typing label.
			holder.mTvMessage.setVisibility(View.GONE);
			holder.mTvMessageDeliveryStatus.setVisibility(View.GONE);
			if (ev.isVoice) holder.mTvTypingStatus.setText(R.string.recording);
			else holder.mTvTypingStatus.setText(R.string.typing);
			holder.mTvTypingStatus.setVisibility(View.VISIBLE);

			// Cancels this user's previous timeout, so the label stays until 4000 ms after the
			// latest typing event. Example: events at 0 s and 3 s clear the label at 7 s.
			Runnable runnable = typingRunnableMap.get(ev.userLogin);

			if (runnable != null) {
				mTypingHandler.removeCallbacks(runnable);
			}

			TypingRunnable typingRunnable = new TypingRunnable(ev.userLogin);
			typingRunnableMap.put(ev.userLogin, typingRunnable);
			mTypingHandler.postDelayed(typingRunnable, 4 * 1000);
		}
	}

	private class TypingRunnable implements Runnable {
		private String userLogin;

		TypingRunnable(String login) {
			userLogin = login;
		}

		@Override
		public void run() {
			// Looks the holder up again at run time, because the holder that showed the label may
			// have been rebound to another contact within the 4 s.
			ViewHolder holder = contactNameViewHolderMap.get(userLogin);
			if (null == holder || null == list || list.size() == 0)
				return;
			// Reads the contact at the holder's last bound position.
			Contact contact = list.get(holder.pos);
			if (null != contact) {
				Message message = contact.getLastMessage();
				if (message != null) {
					// Here the delivery icon's visibility depends only on whether the last message
					// is the user's own.
					if (message.isMine())
						holder.mTvMessageDeliveryStatus.setVisibility(View.VISIBLE);
					else
						holder.mTvMessageDeliveryStatus.setVisibility(View.GONE);
				}
				holder.mTvMessage.setVisibility(View.VISIBLE);
				holder.mTvTypingStatus.setVisibility(View.GONE);
			}
		}
	}

	private boolean isDraftsMessage(Contact contact) {
		// An empty draft string counts as no draft.
		return contact.getDraftMessage() != null && !contact.getDraftMessage().equals("");
	}

	@Override public int getItemCount() {
		return (list != null ? list.size() : 0);
	}

	public interface IChatAdapterInterface {
		/**
		 * Called for every ContactUpdateEvent this adapter receives.
		 */
		void reload();
	}

}
