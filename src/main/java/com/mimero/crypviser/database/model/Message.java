/*
 * Holds one chat message as mutable fields: ids, text, timestamps, read and ownership flags,
 * self-destruct and delete times, file transfer progress and attachment details, reply and forward
 * data, and a link to another Message through originalMessage. Every accessor reads or writes one
 * field with no checks or conversion, so fields that describe the same thing, such as selfDescTime
 * and currentSelfDescTime, are kept in step only by callers. The class is Serializable, so
 * serializing a message also writes any message reachable through originalMessage.
 */
package com.mimero.crypviser.database.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class Message implements Serializable {

	/**
	 * A boxed Long that stays null until setRowId is called, so callers cannot assume it is set on
	 * a fresh object.
	 */
	private Long rowId;
	private String id;
	private String corespondentId;
	private String corespondentCrypviserUser;
	private String messageText;
	private long timestamp;
	/**
	 * Kept as a String, while selfDescTime below is an int; the two are set separately.
	 */
	private String deleteTime;
	private boolean isRead;
	private boolean isMine;
	private String messageMediaFile;
	/**
	 * Declared as Integer, so it can be null; unboxing it while null throws a
	 * NullPointerException.
	 */
	private Integer mediaType;
	private boolean isSelfDescMessage;
	private String currentSelfDescTime;
	private boolean isCVTRecieved;
	/**
	 * A plain int with no enforced range.
	 */
	private int loadSendFilePercent;
	private int fileTransferStatus;
	private int messageAttribute;
	private String messageExtraInfo;
	private int selfDescTime;
	private long sendGetTime;
	/**
	 * Set only through setDelivery; no values are defined in this class.
	 */
	private int delivery;

	/**
	 * The reply, forward, proto and session fields are boxed types and start null, so a null value
	 * shows that the field has not been set.
	 */
	private Long messageReplyId;
	private Long messageReplySessionId;
	private String userNameForward;
	private Long idMessageProto;
	private Long sessionId;
	private String metaData;
	private String stanzaId;
	private String fileUrl;
	private String fileName;
	private String fileExtension;
	/**
	 * A reference to another Message object held as is, so changes to that object are seen through
	 * this field, and serialization writes the referenced message as well.
	 */
	private Message originalMessage;
	private int videoDuration;

	private boolean fileIsPlayed;
	private boolean isMissedVideoCall;
	private boolean isFileDownloaded;
	/**
	 * A plain int, so this field cannot hold sizes above Integer.MAX_VALUE, about 2 GB.
	 */
	private int fileSize;

	public Message() {
	}
	
	public int getMessageAttribute() {
		return messageAttribute;
	}
	
	public void setMessageAttribute(int messageAttribute) {
		this.messageAttribute = messageAttribute;
	}

	public String getMessageExtraInfo() {
		return messageExtraInfo;
	}

	public void setMessageExtraInfo(String messageExtraInfo) {
		this.messageExtraInfo = messageExtraInfo;
	}

	public Long getRowId() {
		return rowId;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public String getId() {
		return this.id;
	}

	public void setId(@NonNull String id) {
		this.id = id;
	}

	public String getMessageText() {
		return this.messageText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDeleteTime() {
		return this.deleteTime;
	}

	public void setDeleteTime(String deleteTime) {
		this.deleteTime = deleteTime;
	}

	public boolean isRead() {
		return this.isRead;
	}

	/**
	 * The boolean accessors drop the field's "is" prefix in their setter names, here setRead for
	 * isRead.
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getCorespondentId() {
		return this.corespondentId;
	}

	public void setCorespondentId(String corespondentId) {
		this.corespondentId = corespondentId;
	}

	public String getCorespondentCrypviserUser() {
		return this.corespondentCrypviserUser;
	}

	public void setCorespondentCrypviserUser(String corespondentUser) {
		this.corespondentCrypviserUser = corespondentUser;
	}

	public boolean isMine() {
		return this.isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public boolean isSelfDescMessage() {
		return this.isSelfDescMessage;
	}

	public void setSelfDescMessage(boolean isSelfDescMessage) {
		this.isSelfDescMessage = isSelfDescMessage;
	}

	public int getSelfDescTime() {
		return this.selfDescTime;
	}

	/**
	 * Stores the value as given; it is not linked to currentSelfDescTime or deleteTime.
	 */
	public void setSelfDescTime(int selfDescMessageTime) {
		this.selfDescTime = selfDescMessageTime;
	}

	public int getLoadSendFilePercent() {
		return this.loadSendFilePercent;
	}

	public void setLoadSendFilePercent(int loadSendFilePercent) {
		this.loadSendFilePercent = loadSendFilePercent;
	}

	public int getFileTransferStatus() {
		return this.fileTransferStatus;
	}

	public void setFileTransferStatus(int fileTransferStatus) {
		this.fileTransferStatus = fileTransferStatus;
	}

	public String getMessageMediaFile() {
		return this.messageMediaFile;
	}

	public void setMessageMediaFile(String messageMediaFile) {
		this.messageMediaFile = messageMediaFile;
	}

	public Integer getMediaType() {
		return this.mediaType;
	}

	public void setMediaType(Integer mediaType) {
		this.mediaType = mediaType;
	}

	public long getSendGetTime() {
		return this.sendGetTime;
	}

	public void setSendGetTime(long sendGetTime) {
		this.sendGetTime = sendGetTime;
	}

	public int getDelivery() {
		return delivery;
	}

	public void setDelivery(int delivery) {
		this.delivery = delivery;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getCurrentSelfDescTime() {
		return this.currentSelfDescTime;
	}

	public void setCurrentSelfDescTime(String currentSelfDescTime) {
		this.currentSelfDescTime = currentSelfDescTime;
	}

	public boolean isCVTRecieved() {
		return this.isCVTRecieved;
	}

	/**
	 * Keeps the field's spelling "Recieved", so code that calls it must use the same spelling.
	 */
	public void setCVTRecieved(boolean isCVTRecieved) {
		this.isCVTRecieved = isCVTRecieved;
	}

	public void setMessageReplyId(Long messageReplyId) {
		this.messageReplyId = messageReplyId;
	}

	public Long getMessageReplyId() {
		return messageReplyId;
	}

	public Long getMessageReplySessionId() {
		return this.messageReplySessionId;
	}

	public void setMessageReplySessionId(Long messageReplySessionId) {
		this.messageReplySessionId = messageReplySessionId;
	}

	public void setUserNameForward(String name) {
		this.userNameForward = name;
	}

	public String getUserNameForward() {
		return this.userNameForward;
	}

	public void setIdMessageProto(Long idMessageProto) {
		this.idMessageProto = idMessageProto;
	}

	public Long getIdMessageProto() {
		return this.idMessageProto;
	}

	public Long getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(Long sessionId) {
		this.sessionId = sessionId;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public void setStanzaId(String stanzaId) {
		this.stanzaId = stanzaId;
	}

	public String getStanzaId() {
		return this.stanzaId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String file) {
		this.fileName = file;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * Stores the given reference; passing this message itself makes it point to itself, and Java
	 * serialization writes such a loop only once.
	 */
	public void setOriginalMessage(Message msg) {
		this.originalMessage = msg;
	}

	public Message getOriginalMessage() {
		return this.originalMessage;
	}

	public void setFileExtension(String extension) {
		this.fileExtension = extension;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(int duration) {
		this.videoDuration = duration;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * Named with "get" rather than "is", unlike the other boolean getters in this class.
	 */
	public boolean getFileIsPlayed() {
		return this.fileIsPlayed;
	}

	public void setFileIsPlayed(boolean isPlayed) {
		this.fileIsPlayed = isPlayed;
	}

	public boolean isMissedVideoCall() {
		return isMissedVideoCall;
	}

	public void setMissedVideoCall(boolean missedVideoCall) {
		isMissedVideoCall = missedVideoCall;
	}

	public boolean isFileDownloaded() {
		return this.isFileDownloaded;
	}

	/**
	 * Stores the flag as given; nothing here checks it against fileUrl or messageMediaFile.
	 */
	public void setFileDownloaded(boolean isFileDownloaded) {
		this.isFileDownloaded = isFileDownloaded;
	}
}
