package com.mimero.crypviser.view;

import com.mimero.crypviser.AccountTransaction;

import java.util.List;

/**
 * What the wallet history screen shows: the loading state, the empty message, or the list.
 */
public interface IWalletHistoryView {

    void showLoadingView();

    void showMessage();

    void showList(List<AccountTransaction> accountTransactions);
}
