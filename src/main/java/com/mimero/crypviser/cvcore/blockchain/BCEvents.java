/*
 * Defines the result objects handed back for blockchain requests, each a nested class that carries
 * an int error code inherited from BaseEvent plus any payload fields for that request. The error
 * starts at the Success value, but every declared constructor takes an error argument and
 * overwrites it. BalanceReceivedEvent is the one class outside this pattern, having no fields at
 * all.
 */
package com.mimero.crypviser.cvcore.blockchain;

import com.mimero.crypviser.AccountBrainKeys;
import com.mimero.crypviser.AccountPublicKeyInfo;
import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.BCConstants;

import java.util.ArrayList;

public class BCEvents
{
	public static class TransferEvent extends BaseEvent
	{
		public TransferEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class RegisterAccountEvent extends BaseEvent
	{
		public RegisterAccountEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class ExchangeEvent extends BaseEvent
	{
		public ExchangeEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class SetAccountPublicKeyEvent extends BaseEvent
	{
		public SetAccountPublicKeyEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class SubscribeAccountEvent extends BaseEvent
	{
		public SubscribeAccountEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class GetAccountPublicKeyEvent extends BaseEvent
	{
		public String strAccountPublicKey;
		
		public GetAccountPublicKeyEvent(String strAccountPK, int error)
		{
			this.strAccountPublicKey = strAccountPK;
			this.error = error;
		}
	}

	public static class GetAccountPublicKeyInfoEvent extends BaseEvent
	{
		public AccountPublicKeyInfo accountPublicKeyInfo;
		
		public GetAccountPublicKeyInfoEvent(AccountPublicKeyInfo accountPublicKeyInfo, int error)
		{
			this.accountPublicKeyInfo = accountPublicKeyInfo;
			this.error = error;
		}
	}
	
	public static class GetAccountBalanceEvent extends BaseEvent
	{
		public String accountBalance;
		
		public GetAccountBalanceEvent(String accountBalance, int error)
		{
			this.accountBalance = accountBalance;
			this.error = error;
		}		
	}
	
	/**
	 * It has the same shape as GetAccountBalanceEvent, but because it is a separate class a
	 * receiver can tell the two kinds of balance result apart by type alone.
	 */
	public static class GetAccountBalanceNotificationEvent extends BaseEvent
	{
		public String accountBalance;
		
		public GetAccountBalanceNotificationEvent(String accountBalance, int error)
		{
			this.accountBalance = accountBalance;
			this.error = error;
		}		
	}
	
	public static class GetKeyExpirationEvent extends BaseEvent
	{
		/**
		 * The empty-string initializer runs before the constructor body, which then assigns the
		 * argument, so passing null leaves the field null rather than empty.
		 */
		public String strKeyExpiration = "";
		
		public GetKeyExpirationEvent(String strKeyExpiration, int error)
		{
			this.strKeyExpiration = strKeyExpiration;
			this.error = error;
		}
	}
	
	public static class GetTransactionHistoryEvent extends BaseEvent
	{
		public String strTransactionHistory = "";
		
		public GetTransactionHistoryEvent(String strTransactionHistory, int error)
		{
			this.strTransactionHistory = strTransactionHistory;
			this.error = error;
		}
	}
	
	public static class GetAccountTransactionHistoryEvent extends BaseEvent
	{
		/**
		 * The constructor stores the list reference as passed, so later changes to that list also
		 * show through the event.
		 */
		public ArrayList<AccountTransaction> accountTransactions = null;
		
		public GetAccountTransactionHistoryEvent(ArrayList<AccountTransaction> accountTransactions, int error)
		{
			this.accountTransactions = accountTransactions; 
			this.error = error;
		}
	}
	
	public static class TransferMsgEvent extends BaseEvent
	{
		public TransferMsgEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class GetCVT2EUREvent extends BaseEvent
	{
		public String euro = "";
		
		public GetCVT2EUREvent(String euro, int error)
		{
			this.euro = euro;
			this.error = error;
		}
	}
	
	public static class IsAccountEvent extends BaseEvent
	{
		public IsAccountEvent(int error)
		{
			this.error = error;
		}
	}
	
	public static class GetGlobalPropertiesEvent extends BaseEvent
	{
		/**
		 * It has no access modifier, so unlike the other payload fields it can be read only from
		 * code in this package.
		 */
		String strGlobalProperties = "";
		
		public GetGlobalPropertiesEvent(String strGlobalProperties, int error)
		{
			this.strGlobalProperties = strGlobalProperties;
			this.error = error;
		}
	}
	
	public static class ValidKeyEvent extends BaseEvent
	{
		public ValidKeyEvent(int error)
		{
			this.error = error;
		}
	}
	
	/**
	 * It does not extend BaseEvent, so it carries no error field and no payload and signals only
	 * by its type.
	 */
	public static class BalanceReceivedEvent
	{
		
	}
	
	public static class AccountAvailableEvent extends BaseEvent
	{
		/**
		 * The constructor sets these two flags independently, so any of the four true/false
		 * combinations can arrive alongside the error code.
		 */
		public boolean bIsAccountAvailable;
		public boolean isContact;
		
		public AccountAvailableEvent(boolean bIsAccountAvailable, boolean isContact, int error)
		{
			this.bIsAccountAvailable = bIsAccountAvailable;
			this.isContact = isContact;
			this.error = error;
		}
	}
	
	public static class RefreshFragmentsEvent extends BaseEvent
	{
		public RefreshFragmentsEvent(int error)
		{
			this.error = error;
		}
	}
		
	public static class GetSuggestedBrainKeyEvent extends BaseEvent
	{
		public AccountBrainKeys accountBrainKeys;
		
		public GetSuggestedBrainKeyEvent(AccountBrainKeys accountBrainKeys, int error)
		{
			this.accountBrainKeys = accountBrainKeys;
			this.error = error;
		}
	}
	
	public static class CheckLoginEvent extends BaseEvent
	{
		/**
		 * The true initializer is always overwritten, because the only constructor assigns its
		 * isCheck argument.
		 */
		public boolean isCheck = true;
		
		public CheckLoginEvent(boolean isCheck, int error)
		{
			this.isCheck = isCheck;
			this.error = error;
		}
	}
	
	/**
	 * The class is private, yet callers outside can still read error through the public
	 * subclasses, since a public field stays reachable through an accessible subclass type.
	 */
	private static class BaseEvent
	{
		/**
		 * It defaults to the Success value from BCConstants.BlockchainError, and each subclass
		 * constructor replaces it with its error argument.
		 */
		public int error = BCConstants.BlockchainError.Success.getValue();		
	}
}
