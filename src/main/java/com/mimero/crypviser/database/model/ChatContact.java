/*
 * Bundles one Contact with one Message in public, mutable fields set by the constructor.
 */
package com.mimero.crypviser.database.model;

public class ChatContact {
	
	public Contact contact;
	public Message message;
	
	public ChatContact(Contact contact, Message message) {
		super();
		this.contact = contact;
		this.message = message;
	}

}
