/*
 * Mutable record of one account history entry: a block number, an amount, an account, an amount
 * id, a timestamp and a message. BlockchainImpl.getAccountTransactionHistory returns a list of
 * these from native code. Every field except the message has a setter, so holders of one entry can
 * change it in place.
 */
package com.mimero.crypviser;

//==============================================================================
public class AccountTransaction{

	/**
	 * Parameter order is block, amount, account, amount id, timestamp, message. Amount comes
	 * before account, and all five string parameters share one type, so swapping two of them still
	 * compiles.
	 */
	public AccountTransaction(int blockNumber, String amount, String account,String strAmountID, String timeStamp,String strMessage) {
		this.blockNumber	= blockNumber;
		strAmount			= amount;
		strAccount			= account;
		this.strAmountID	= strAmountID;
		strTimeStamp		= timeStamp;
		this.strMessage 	= strMessage;
	}
	//======================================================================
	public int getBlockNumber() {
		return blockNumber;
	}
	public void setBlockNumber(int blockNumber) {
		this.blockNumber = blockNumber;
	}
	//======================================================================
	public String getAccount() {
		return strAccount;
	}
	//======================================================================
	public void setAccount(String account) {
		this.strAccount = account;
	}
	//======================================================================
	public String getAmount() {
		return strAmount;
	}

	//======================================================================
	public void setAmount(String amount) {
		this.strAmount = amount;
	}
	//======================================================================
	public String getAmountID() {
		return strAmountID;
	}
	//======================================================================
	public void setAmountID(String amountID) {
		this.strAmountID = amountID;
	}
	//======================================================================
	public String getTimeStamp() {
		return strTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		strTimeStamp = timeStamp;
	}
    //======================================================================

    public String getMessage() {
        // The message has no setter and keeps whatever the constructor was given, null included.
        return strMessage;
    }
    //======================================================================

	private int		blockNumber;
	private String	strAccount;
	/**
	 * The amount stays a string as it was handed in; nothing here parses, rounds or checks it.
	 */
	private String	strAmount;
	private String	strAmountID;
	/**
	 * The timestamp is also an unparsed string.
	 */
	private String	strTimeStamp;
    private String	strMessage;

}

//==============================================================================
