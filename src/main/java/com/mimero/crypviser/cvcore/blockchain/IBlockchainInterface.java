/*
 * Declares the blockchain operations the client can call, besides lifecycle methods for init,
 * stop, peers and an initialized check. Most requests come as a pair: a Sync method that returns a
 * BCEvents result carrying an error code, and an Async method that in most cases returns void.
 */
package com.mimero.crypviser.cvcore.blockchain;

import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;

public interface IBlockchainInterface
{
	boolean isInitialized();
	void init(String strDataDir, boolean debugBlockchain);
	void stop();
	void setInitialPeers(String[] peers);



	/**
	 * There are three forms here: Async returns nothing, while Sync and the unsuffixed
	 * getSuggestedBrainKey both return a GetSuggestedBrainKeyEvent holding accountBrainKeys and
	 * error.
	 */
	void getSuggestedBrainKeyAsyc();
	BCEvents.GetSuggestedBrainKeyEvent getSuggestedBrainKeySync();
	BCEvents.GetSuggestedBrainKeyEvent getSuggestedBrainKey();

	/**
	 * Like the brain-key group, validKey also has an unsuffixed form; all three take the same
	 * account name and key, and the result is only the event's error code.
	 */
	BCEvents.ValidKeyEvent validKeySync(String accountName, String key);
	void validKeyAsync(String accountName, String key);
	BCEvents.ValidKeyEvent validKey(String accountName, String key);


	void transferAsync(String fromAccount, String toAccount, String transferAmount, String strFeeTye, String memo);
	BCEvents.TransferEvent transferSync(String fromAccount, String toAccount, String transferAmount, String strFeeTye, String memo);


	BCEvents.ExchangeEvent exchangeSync(String fromAsset, String toAsset, String amount, String account);
	void exchangeAsync(String fromAsset, String toAsset, String amount, String account);


	/**
	 * The notify flag exists only on the Async form, and the Sync form returns the balance as a
	 * String inside GetAccountBalanceEvent.
	 */
	void getAccountBalanceAsync(String accountName, boolean notify);
	BCEvents.GetAccountBalanceEvent getAccountBalanceSync(String accountName);


	/**
	 * The Sync form returns a bare boolean instead of an event, so no error code reaches the
	 * caller.
	 */
	void checkAccountAvailabilityAsync(String accountName);
	boolean checkAccountAvailabilitySync(String accountName);

	BCEvents.GetAccountPublicKeyEvent getAccountPublicKey(String accountName);
	BCEvents.GetAccountPublicKeyEvent getAccountPublicKeySync(String accountName);

	void getAccountPublicKeyAsync(String accountName);

	/**
	 * This method has no Sync or Async suffix and returns void; along with the account name it
	 * takes an ABCStart, a GenericMessage and the sender account.
	 */
	void abcAccountPublicKey(String accountName, ABCProtocol.ABCStart abcStart, GenericMessage message, String senderAccount);

	void getAccountPublicKeyInfoAsync(String accountName);
	BCEvents.GetAccountPublicKeyInfoEvent getAccountPublicKeyInfoSync(String accountName);

	void getKeyExpirationAsync(String accountName);
	BCEvents.GetKeyExpirationEvent getKeyExpirationSync(String accountName);

	/**
	 * It returns the same event type as getKeyExpirationSync and takes the same single
	 * account-name argument.
	 */
	BCEvents.GetKeyExpirationEvent getExpirationKeyUnsecureSync(String accountName);

	void getTransactionHistoryAsync(String accountName);
	BCEvents.GetTransactionHistoryEvent getTransactionHistorySync(String accountName);

	/**
	 * Transactions are selected by a start id, a stop id and a limit rather than by account name.
	 */
	void getAccountTransactionHistoryAsync(String startId, String stopId, int limit);
	BCEvents.GetAccountTransactionHistoryEvent getAccountTransactionHistorySync(String startId, String stopId, int limit);


	BCEvents.TransferMsgEvent transferMsgSync(String fromAccount, String toAccount, String message, String feeType, String memo);
	/**
	 * Unlike the other Async methods, this one returns a TransferMsgEvent, the same type as its
	 * Sync form.
	 */
	BCEvents.TransferMsgEvent transferMsgAsync(String fromAccount, String toAccount, String message, String feeType, String memo);


	void cvt2eurAsync();
	BCEvents.GetCVT2EUREvent cvt2eurSync();

	BCEvents.IsAccountEvent isAccountSync(String accountName);
	void isAccountAsync(String accountName);

	BCEvents.GetGlobalPropertiesEvent getGlobalPropertiesSync();


	/**
	 * It returns a bare boolean and has no Async form.
	 */
	boolean getAccountActivationStatusSync(String maskReplacement, String accountName, int accountRegistrationFee);

	BCEvents.SubscribeAccountEvent subscribeAccountSync(String accountName,
												  String OwnerPublicKey,
												  int feeAmount,
												  String feeAsset,
												  String callbackUrl,
												  String callbackAccount
												  );

	void subscribeAccountAsync(String accountName,
						 String OwnerPublicKey,
						 int feeAmount,
						 String feeAsset,
						 String callbackUrl,
						 String callbackAccount
						 );


	void setAccountPublicKeyAsync(String accountName, String OwnerPublicKey, String ActivePublicKey, String MemoPublicKey, String senderAccount);
	BCEvents.SetAccountPublicKeyEvent  setAccountPublicKeySync(String accountName, String OwnerPublicKey, String ActivePublicKey, String MemoPublicKey, String senderAccount);
	void registerAccountWithRegistrarServerAsync(String accountName, String publicKey, String callbackURL);
	BCEvents.RegisterAccountEvent registerAccountWithRegistrarServerSync(String accountName, String publicKey, String callbackURL);
}
