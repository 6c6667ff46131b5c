/*
 * Holds an incoming contact entry for one login: user name, avatar, request time, message body,
 * several string status and key fields, and four byte arrays whose names refer to key halves and
 * nonces. The constructor fills only login, user name and request time, and every other field
 * stays null until its setter is called. Each accessor reads or writes one field with no checks,
 * and unlike Contact and Message this class is not Serializable.
 */
package com.mimero.crypviser.database.model;

import android.support.annotation.NonNull;

public class IncomingContact {

	private @NonNull String cryptViserLogin;
	
	private String userName;
	
	private String cryptViserAvatar;
	
	/**
	 * A long set through the constructor or setTimeOfRequest; this class does not fix its unit.
	 */
	private long timeOfRequest;
	
	private String body;

	private String abcStatus;
	
	private String stanzaId;
	
	private String accKey;
	
	private String abcRestart;

	/**
	 * The byte-array setters keep the caller's array, and the getters return that same array, so
	 * changing its contents on either side is seen by the other.
	 */
	private byte[] halfPubKeyX;
	private byte[] halfPubKeyY;
	private byte[] nonceX;
	private byte[] nonceY;

	/**
	 * Fields other than these three start null; for example, getBody returns null until setBody is
	 * called.
	 */
	public IncomingContact(String cryptViserLogin, String userName, long timeOfRequest){
		this.cryptViserLogin = cryptViserLogin;
		this.userName = userName;
		this.timeOfRequest = timeOfRequest;
	}
	
	public @NonNull String getCryptViserLogin() {
		return cryptViserLogin;
	}

	public void setCryptViserLogin(@NonNull String cryptViserLogin) {
		this.cryptViserLogin = cryptViserLogin;
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getTimeOfRequest() {
		return timeOfRequest;
	}

	public void setTimeOfRequest(long time) {
		this.timeOfRequest = time;
	}

	public void setBody(String body) {
		this.body = body;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setAbcStatus(String status) {
		this.abcStatus = status;
	}
	
	public String getAbcStatus() {
		return abcStatus;
	}
	
	public void setStanzaId(String stanzaId) {
		this.stanzaId = stanzaId;
	}
	
	public String getStanzaId() {
		return stanzaId;
	}
	
	public void setAccKey(String accKey) {
		this.accKey = accKey;
	}
	
	public String getAccKey() {
		return accKey;
	}
	
	/**
	 * Stores the string as given, with no check.
	 */
	public void setAbcRestart( String abcRestart) {
		this.abcRestart = abcRestart;
	}
	
	public String getAbcRestart() {
		return abcRestart;
	}

	public String getCryptViserAvatar() {
		return cryptViserAvatar;
	}

	public void setCryptViserAvatar(String cryptViserAvatar) {
		this.cryptViserAvatar = cryptViserAvatar;
	}

	public void setHalfPubKeyX(byte[] halfPubKeyX) {
		this.halfPubKeyX = halfPubKeyX;
	}

	public byte[] getHalfPubKeyX() {
		return halfPubKeyX;
	}

	public void setHalfPubKeyY(byte[] halfPubKeyY) {
		this.halfPubKeyY = halfPubKeyY;
	}

	public byte[] getHalfPubKeyY() {
		return halfPubKeyY;
	}

	public void setNonceX(byte[] nonceX) {
		this.nonceX = nonceX;
	}

	public byte[] getNonceX() {
		return nonceX;
	}

	public void setNonceY(byte[] nonceY) {
		this.nonceY = nonceY;
	}

	public byte[] getNonceY() {
		return nonceY;
	}
}
