/*
 * Lets the user exchange CVT from the registered account to an account name typed into
 * mEtBitsharesAccount, and shows the account balance. onCreateView binds the views, registers on
 * the EventBus and fires the balance and CVT-to-euro requests. The send button opens a progress
 * dialog and calls exchangeAsync. Results come back as events on the main thread: the balance and
 * rate feed the base class via setAccountBalance, setCvt2Euro and updateValue. ExchangeEvent
 * closes the dialog, shows the outcome and posts RefreshFragmentsEvent on success, so each
 * subscribed fragment requests the balance again.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextInputEditText;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.DecimalDigitsInputFilter;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvuicommon.BCUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.math.BigDecimal;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class WalletExchangeFragment extends WalletExchangeTransactionFragment {

    @Bind(R.id.mEtPrice1)
    CustomTextInputEditText mEtPrice1;

    @Bind(R.id.mEtBitsharesAccount)
    CustomTextInputEditText mEtBitsharesAccount;

    @Bind(R.id.mTvCvtCoins)
    CustomTextView mTvCvtCoins;

    @Bind(R.id.mTvSelectedType)
    CustomTextView mTvSelectedType;

    @Bind(R.id.mTvSelectedType1)
    CustomTextView mTvSelectedType1;

    @Bind(R.id.mIvSend)
    Button mIvSend;

    /**
     * Null until the first exchange is started; each send replaces it with a new dialog.
     */
    private ProgressView _progressView = null;
    /**
     * Activity captured in onCreateView and used for the result alert.
     */
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wallet_exchange, container, false);

        ButterKnife.bind(this, view);
        context = getActivity();

        UIUtils.setupUI(view);

        // The subscription outlives the view until onDestroy, so a recreated view must not
        // register again; EventBus throws on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Moves the cursor to the end of any text; the amount filter is built with 4, and the send
        // path formats to four decimals.
        mEtPrice1.setSelection(mEtPrice1.getText().length());
        mEtPrice1.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4, getActivity())});

        mEtBitsharesAccount.setSelection(mEtBitsharesAccount.getText().length());


        setListener();
        // The results arrive as GetAccountBalanceEvent and GetCVT2EUREvent, handled below.
        getAcountBalance();


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Timber.d("onPrepareOptionsMenu");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Timber.d("onOptionsItemSelected");
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getAcountBalance() {
        BlockchainClient.getInstance().getAccountBalanceAsync(Reg.accName, false);
        BlockchainClient.getInstance().cvt2eurAsync();
    }

    private void setListener() {
        // Exchanges only when the amount and account are non-empty and BCUtils.isOnlyDecimal
        // returns false for the amount. A usable amount with an empty account flags the account
        // field; any other case, including an empty amount, flags the amount field.
        mIvSend.setOnClickListener(v -> {
            if (!mEtPrice1.getText().toString().isEmpty() &&
                    !mEtBitsharesAccount.getText().toString().isEmpty() &&
                    !BCUtils.isOnlyDecimal(mEtPrice1.getText().toString())) {
                initProgressView();
                String enteredAmount = BCUtils.formatAmount(mEtPrice1.getText().toString());
                BigDecimal parsed;
                try {
                    parsed = new BigDecimal(enteredAmount.trim());
                } catch (NumberFormatException e) {
                    parsed = new BigDecimal(Utils.parseFloat(enteredAmount));
                }
                // Locale.US keeps the dot separator and %.4f rounds half-up, so 0.00005 becomes
                // "0.0001".
                String amount = String.format(Locale.US, "%.4f", parsed);

                // The account text is passed as typed; the result returns as an ExchangeEvent.
                BlockchainClient.getInstance().exchangeAsync(Reg.accName,
                        mEtBitsharesAccount.getText().toString(), amount, Reg.adminPrivateKey);
            } else if (!mEtPrice1.getText().toString().isEmpty() &&
                    !BCUtils.isOnlyDecimal(mEtPrice1.getText().toString())) {
                mEtBitsharesAccount.setError(getString(R.string.enter_bitshare_acount));
                mEtBitsharesAccount.requestFocus();
            } else {
                mEtPrice1.setError(getString(R.string.please_enter_amount));
                mEtPrice1.requestFocus();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it stays until an ExchangeEvent reaches hideProgressView.
     */
    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setCancelable(false);
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.exchanging);
        _progressView.show();
    }

    /**
     * Any posted ExchangeEvent reaches this fragment, even one it did not start, so the dialog may
     * still be null.
     */
    private void hideProgressView() {
        if (_progressView != null) {
            _progressView.hide();
        }
    }

    /**
     * Formats in the default locale, so "7" shows as "CVT 7.0000", then passes the raw balance to
     * the base class and recomputes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.GetAccountBalanceEvent event) {
        float parsed = Utils.parseFloat(event.accountBalance);
        String enteredAmount = String.format("%.4f", parsed);
        mTvCvtCoins.setText("CVT " + enteredAmount);
        setAccountBalance(event.accountBalance);
        updateValue();
    }

    /**
     * The alert appears on both success and failure, with the message BCUtils maps from the error
     * code; only success triggers the refresh broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.ExchangeEvent event) {
        hideProgressView();
        Timber.d("onExchangeResponse error = " + event.error);
        if (event.error == BCConstants.BlockchainError.Success.getValue()) {
            EventBus.getDefault().post(new BCEvents.RefreshFragmentsEvent(event.error));
        }
        int id = BCUtils.getExchangeErrorMessage(event.error);
        UIUtils.showCustomAlertWithOk_Yes(context, null, id, R.string.ok, R.string.app_name);

    }

    /**
     * A failed rate request clears the rate to null without calling updateValue.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.GetCVT2EUREvent event) {
        Timber.d("onCVT2EURResponse ++ euro = " + event.euro + " error = " + event.error);
        if (BCConstants.BlockchainError.Success.getValue() == event.error) {
            setCvt2Euro(event.euro);
            updateValue();
        } else {
            setCvt2Euro(null);
        }
        Timber.d("onCVT2EURResponse --");
    }

    /**
     * Runs off the main thread when posted from it and only issues the balance request, whose
     * result returns as a GetAccountBalanceEvent.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void on(BCEvents.RefreshFragmentsEvent event) {
        Timber.d("RefreshFragmentsEvent : WalletExchange");
        BlockchainClient.getInstance().getAccountBalanceAsync(Reg.accName, false);
    }
}
