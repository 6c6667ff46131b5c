/*
 * Read-only holder for one key set as three strings: a brain private key, a WIF private key and a
 * public key. BlockchainImpl.getSuggestedBrainKey returns this type from native code. There are no
 * setters, so the values are fixed once it is built.
 */
package com.mimero.crypviser;

//==============================================================================
public class AccountBrainKeys{

	//======================================================================
	public AccountBrainKeys(){
		// The no-argument form starts all three keys as empty strings, not null, so string calls
		// on an unset key do not throw.
		_strBrainPrivateKey	= "";
		_strWifPrivateKey	= "";
		_strPublicKey		= "";
	}

	//======================================================================
	public AccountBrainKeys(String strBrainPrivateKey, String strWifPrivateKey, String strPublicKey){
		// This form stores whatever it is handed, null included, with no checks.
		_strBrainPrivateKey	= strBrainPrivateKey;
		_strWifPrivateKey	= strWifPrivateKey;
		_strPublicKey		= strPublicKey;
	}

	//======================================================================
	public String getBrainPrivateKey(){
		return _strBrainPrivateKey;
	}

	//======================================================================
	public String getWifPrivateKey(){
		return _strWifPrivateKey;
	}

	//======================================================================
	public String getPublicKey(){
		return _strPublicKey;
	}

	//======================================================================
	private String _strBrainPrivateKey;
	private String _strWifPrivateKey;
	private String _strPublicKey;

}
//==============================================================================
