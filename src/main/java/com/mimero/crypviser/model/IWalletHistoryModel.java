/*
 * Contract for fetching account transaction history and reading the resulting list.
 */
package com.mimero.crypviser.model;

import com.mimero.crypviser.AccountTransaction;

import java.util.List;

public interface IWalletHistoryModel
{
    public List<AccountTransaction> getTransactionHistory();
    public void fetchTransactionHistory();
}
