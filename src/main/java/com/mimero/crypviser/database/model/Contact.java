/*
 * Holds one contact's data as mutable fields: identity and name strings, avatar and ringtone, chat
 * lock and hide flags with their hashes, message counters, a set of int and boolean settings,
 * presence, and the last message and draft. Apart from getDraftMessage and setBombTime, each
 * accessor reads or writes one field with no checks and no synchronization, so any consistency
 * between fields is left to callers. The class is Serializable, and the lastMessage field holds a
 * Message, which is Serializable too, so serializing a contact also writes that message.
 */
package com.mimero.crypviser.database.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Contact implements Serializable{

	private String id;
	private String firstName;
	private String cryptViserExternalID;
	private String cryptViserUserName;
	private String cryptViserFirstName;
	private String cryptViserFullName;
	private String cryptViserLastName;
	private String cryptViserNumber;
	private String cryptViserAvatar;
	private String messageRingtone;
	private String messageRingtoneName;

	/**
	 * A boolean with the is/set accessor pair isCryptViserChats and setCryptViserChats.
	 */
	private boolean cryptViserChats;

	/**
	 * lockingChat and lockHash are separate fields: clearing the flag does not clear the hash, and
	 * setting a hash does not set the flag.
	 */
	private boolean lockingChat;
	private String lockHash;

	/**
	 * hiddenChat and hideHash are likewise independent, so a hidden contact may carry a stale or
	 * null hash unless the caller sets both.
	 */
	private boolean hiddenChat;
	private String hideHash;

	/**
	 * Both counters are plain ints; nothing here keeps them non-negative or keeps unreadMessages
	 * at or below hasMessages.
	 */
	private int hasMessages;
	private int unreadMessages;
	/**
	 * Kept as a String, not a number; its setter returns the stored value.
	 */
	private String bombTime;
	private int deleteMessage;
	/**
	 * The constructor sets this to 0 explicitly, which is also the default a long field would get.
	 */
	private long lastUse;

	/**
	 * Serialization writes this message along with the contact, including any originalMessage
	 * chain the message carries.
	 */
	private Message lastMessage;
	/**
	 * Stays null until set; the getter turns that null into an empty string.
	 */
	private String draftMessage;

	/**
	 * These settings are ints, not booleans, and no range is enforced. Each enable field and its
	 * enableMy counterpart are separate values with separate accessors, and nothing in this class
	 * ties one to the other.
	 */
	private int enableForward;
	private int enableForwardName;
	private int enableCopy;
	private int enableScreenshot;
	private int enableBlockScreenshot;
	/**
	 * Unlike the int settings around them, read receipts and typing are booleans and have no
	 * enableMy counterpart.
	 */
	private boolean enableReadReceipts;
	private boolean enableTyping;
	private int enableMyForward;
	private int enableMyForwardName;
	private int enableMyCopy;
	private int enableMyScreenshot;
	private int enableMyBlockScreenshot;
	private int enableOnlineStatus;
	private int enableMyOnlineStatus;

	/**
	 * The accessors are isSilent and setSilent, following the boolean naming pattern without the
	 * field's "is" prefix.
	 */
	private boolean isSilent;
	private String messageID;
	private String account;
	/**
	 * The accessors are isOnline and setOnline; this flag is independent of the presence string
	 * and of enableOnlineStatus.
	 */
	private boolean isOnline;
	private String presence;
	private String extraInfo;
	/**
	 * Both initializers give the same value as Java's field defaults.
	 */
	private boolean addedNewContact = false;
	private int backgroundImage = 0;


	public Contact() {
		this.lastUse = 0;
	}

	public String getDraftMessage() {
		// Returns an empty string instead of null, so callers can use the draft without a null
		// check. For example, after setDraftMessage(null) this returns "".
		return draftMessage != null ? draftMessage : "";
	}

	public void setDraftMessage(String draftString) {
		this.draftMessage = draftString;
	}

	public String getBombTime() {
		return this.bombTime;
	}

	/**
	 * Returns the value just assigned, so a call can be used inside an expression; for an argument
	 * of "30" it stores and returns "30".
	 */
	public String setBombTime(String selfDestructTime) {
		return this.bombTime = selfDestructTime;
	}

	public @NonNull String getAccount() {
		return account;
	}
	public void setAccount(@NonNull String account) {
		this.account = account;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}


	public String getCryptViserExternalID() {
		return this.cryptViserExternalID;
	}

	public void setCryptViserExternalID(String cryptViserExternalID) {
		this.cryptViserExternalID = cryptViserExternalID;
	}

	public String getCryptViserUserName() {
		return cryptViserUserName;
	}

	public void setCryptViserUserName(String cryptViserUserName) {
		this.cryptViserUserName = cryptViserUserName;
	}

	public String getCryptViserFirstName() {
		return cryptViserFirstName;
	}

	public void setCryptViserFirstName(String cryptViserFirstName) {
		this.cryptViserFirstName = cryptViserFirstName;
	}

	public String getCryptViserFullName() {
		return cryptViserFullName;
	}

	public void setCryptViserFullName(String cryptViserFullName) {
		this.cryptViserFullName = cryptViserFullName;
	}

	public String getCryptViserLastName() {
		return cryptViserLastName;
	}

	public void setCryptViserLastName(String cryptViserLastName) {
		this.cryptViserLastName = cryptViserLastName;
	}

	public String getCryptViserNumber() {
		return cryptViserNumber;
	}

	public void setCryptViserNumber(String cryptViserNumber) {
		this.cryptViserNumber = cryptViserNumber;
	}

	public String getCryptViserAvatar() {
		return cryptViserAvatar;
	}

	public void setCryptViserAvatar(String cryptViserAvatar) {
		this.cryptViserAvatar = cryptViserAvatar;
	}

	public boolean isCryptViserChats() {
		return cryptViserChats;
	}

	public void setCryptViserChats(boolean cryptViserChats) {
		this.cryptViserChats = cryptViserChats;
	}

	public boolean isLockingChat() {
		return lockingChat;
	}

	public void setLockingChat(boolean lockingChat) {
		this.lockingChat = lockingChat;
	}

	public String getLockHash() {
		return lockHash;
	}

	public void setLockHash(String lockHash) {
		this.lockHash = lockHash;
	}

	public boolean isHiddenChat() {
		return hiddenChat;
	}

	public void setHiddenChat(boolean hiddenChat) {
		this.hiddenChat = hiddenChat;
	}

	public String getHideHash() {
		return hideHash;
	}

	public void setHideHash(String hideHash) {
		this.hideHash = hideHash;
	}

	public long getLastUse() {
		return lastUse;
	}

	public void setLastUse(long lastUse) {
		this.lastUse = lastUse;
	}

	public int getDeleteMessage() {
		return deleteMessage;
	}

	public void setDeleteMessage(int deleteMessage) {
		this.deleteMessage = deleteMessage;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	/**
	 * The parameter named newMessages is stored in unreadMessages, the same field that
	 * getUnreadMessages reads.
	 */
	public void setUnreadMessages(int newMessages) {
		this.unreadMessages = newMessages;
	}

	public int getHasMessages() {
		return hasMessages;
	}

	public void setHasMessages(int hasMessages) {
		this.hasMessages = hasMessages;
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(Message lastMessage) {
		this.lastMessage = lastMessage;
	}

	public boolean isSilent() {
		return isSilent;
	}

	public void setSilent(boolean silent) {
		isSilent = silent;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public int getEnableForward() {
		return enableForward;
	}

	public void setEnableForward(int enableForward) {
		this.enableForward = enableForward;
	}

	public int getEnableForwardName() {
		return enableForwardName;
	}

	public void setEnableForwardName(int enableForwardName) {
		this.enableForwardName = enableForwardName;
	}

	public int getEnableCopy() {
		return enableCopy;
	}

	public void setEnableCopy(int enableCopy) {
		this.enableCopy = enableCopy;
	}

	public int getEnableScreenshot() {
		return enableScreenshot;
	}

	public void setEnableScreenshot(int enableScreenshot) {
		this.enableScreenshot = enableScreenshot;
	}

	public boolean isEnableReadReceipts() {
		return enableReadReceipts;
	}

	public void setEnableReadReceipts(boolean enableReadReceipts) {
		this.enableReadReceipts = enableReadReceipts;
	}

	public boolean isEnableTyping() {
		return enableTyping;
	}

	public void setEnableTyping(boolean enableTyping) {
		this.enableTyping = enableTyping;
	}

	/**
	 * Stores the argument unchanged; the same holds for the other enableMy and online-status
	 * setters below.
	 */
	public void setEnableMyForward(int protoEnableMyForward) {
		this.enableMyForward = protoEnableMyForward;
	}

	public int getEnableMyForward() {
		return enableMyForward;
	}

	public void setEnableMyForwardName(int protoEnableMyForwardName) {
		this.enableMyForwardName = protoEnableMyForwardName;
	}

	public int getEnableMyForwardName() {
		return enableMyForwardName;
	}

	public void setEnableMyCopy(int protoEnableMyCopy) {
		this.enableMyCopy = protoEnableMyCopy;
	}

	public int getEnableMyCopy() {
		return enableMyCopy;
	}

	public void setEnableMyScreenshot(int protoEnableMyScreenshot) {
		this.enableMyScreenshot = protoEnableMyScreenshot;
	}

	public int getEnableMyScreenshot() {
		return enableMyScreenshot;
	}

	public void setEnableOnlineStatus(int protoEnableOnlineStatus) {
		this.enableOnlineStatus = protoEnableOnlineStatus;
	}

	public int getEnableOnlineStatus() {
		return enableOnlineStatus;
	}

	public void setEnableMyOnlineStatus(int protoEnableMyOnlineStatus) {
		this.enableMyOnlineStatus = protoEnableMyOnlineStatus;
	}

	public int getEnableMyOnlineStatus() {
		return enableMyOnlineStatus;
	}

	public void setAddedNewContact(boolean addedNewContact) {
		this.addedNewContact = addedNewContact;
	}

	public boolean isAddedNewContact() {
		return addedNewContact;
	}

	public int getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(int backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public String getMessageRingtone() {
		return messageRingtone;
	}

	public void setMessageRingtone(String messageRingtone) {
		this.messageRingtone = messageRingtone;
	}

	public String getMessageRingtoneName() {
		return messageRingtoneName;
	}

	public void setMessageRingtoneName(String messageRingtoneName) {
		this.messageRingtoneName = messageRingtoneName;
	}

	public int getEnableBlockScreenshot() {
		return enableBlockScreenshot;
	}

	public void setEnableBlockScreenshot(int enableBlockScreenshot) {
		this.enableBlockScreenshot = enableBlockScreenshot;
	}

	public int getEnableMyBlockScreenshot() {
		return enableMyBlockScreenshot;
	}

	public void setEnableMyBlockScreenshot(int enableMyBlockScreenshot) {
		this.enableMyBlockScreenshot = enableMyBlockScreenshot;
	}
}
