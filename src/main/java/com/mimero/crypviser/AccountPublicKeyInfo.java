/*
 * Read-only record of the public key info for an account: a block number, a transaction number, a
 * witness name and a timestamp string. BlockchainImpl.getAccountPublicKeyInfo returns this type
 * from native code. There are no setters, so the values are fixed once it is built.
 */
package com.mimero.crypviser;

//==============================================================================
public class AccountPublicKeyInfo{

	//======================================================================
	public AccountPublicKeyInfo(){
		// The default form marks both numbers as -1 and both strings as empty, so a block number
		// of -1 means an object built without data.
		_iBlockNumber		= -1;
		_iTransactionNumber	= -1;
		_strWitnessName		= "";
		_strTimeStamp		= "";
	}

	//======================================================================
	public AccountPublicKeyInfo(int iBlockNumber, int iTransactionNumber, String strWitnessName, String strTimeStamp){
		// Values are taken as given; nothing checks the range of the numbers or the format of the
		// timestamp.
		_iBlockNumber		= iBlockNumber;
		_iTransactionNumber	= iTransactionNumber;
		_strWitnessName		= strWitnessName;
		_strTimeStamp		= strTimeStamp;
	}

	//======================================================================
	public int getBlockNumber(){
		return _iBlockNumber;
	}

	//======================================================================
	public int getTransactionNumber(){
		return _iTransactionNumber;
	}

	//======================================================================
	public String getWitnessName(){
		return _strWitnessName;
	}

	//======================================================================
	public String getTimeStamp(){
		return _strTimeStamp;
	}

	//======================================================================
	private int		_iBlockNumber;
	private int		_iTransactionNumber;
	private String	_strWitnessName;
	private String	_strTimeStamp;

}
//==============================================================================
