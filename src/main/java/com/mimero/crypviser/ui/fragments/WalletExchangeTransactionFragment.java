/*
 * Keeps a rate and an account balance as strings, each set on its own, and when both are present
 * shows their product as a euro amount in the bound text view. updateValue only has an effect
 * after both setters have run, and it needs the view to be bound first.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.v4.app.Fragment;

import butterknife.Bind;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.Utils;

import java.util.Currency;
import java.util.Locale;

import timber.log.Timber;

public class WalletExchangeTransactionFragment extends Fragment {

    @Bind(R.id.mTvCvtValue)
    CustomTextView mTvCvtValue;
    private String cvt2Euro = null;
    private String accountBalance = null;

    protected void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    protected void setCvt2Euro(String cvt2Euro) {
        this.cvt2Euro = cvt2Euro;
    }


    protected void updateValue() {
        Timber.d("accountBalance: " + accountBalance + ", cvt2Euro: " + cvt2Euro);
        // Until both setters have supplied a non-null value nothing is written, and the text view
        // keeps whatever it showed before.
        if (cvt2Euro != null && accountBalance != null) {
            String eurSymbol = Currency.getInstance(Locale.GERMANY).getSymbol(); //€ symbol
            float cvtValue = Utils.parseFloat(cvt2Euro);
            cvtValue *= Utils.parseFloat(accountBalance);
            // Two decimals, then the euro symbol, e.g. 10 CVT at a rate of 0.1236 gives "1.24€"
            // (the decimal separator follows the default locale).
            String value1 = String.format("%.2f", cvtValue);
            StringBuffer sb = new StringBuffer(value1).append(eurSymbol);
            mTvCvtValue.setText(sb);
        }
    }
}
