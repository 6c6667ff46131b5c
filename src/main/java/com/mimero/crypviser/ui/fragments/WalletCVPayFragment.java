/*
 * Lets the user send CVT from the registered account to a contact's user name with an optional
 * memo, and shows the account balance. onCreateView binds the views, registers on the EventBus,
 * fires the balance and CVT-to-euro requests, and fills the recipient from the arguments or from
 * an earlier setContact call. Results arrive as BlockchainClient events on the main thread. The
 * balance and rate handlers feed the base class through setAccountBalance, setCvt2Euro and
 * updateValue, and the transfer handler closes the progress dialog opened by the send button. A
 * successful transfer posts RefreshFragmentsEvent, which makes each subscribed fragment request
 * the balance again.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.CustomTextInputEditText;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.DecimalDigitsInputFilter;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvuicommon.BCUtils;
import com.mimero.crypviser.data.WalletExchangeModel;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.SelectContactActivity;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class WalletCVPayFragment extends WalletExchangeTransactionFragment {

    @Bind(R.id.mEtPrice1)
    CustomTextInputEditText mEtPrice1;

    @Bind(R.id.mEdtMemo)
    CustomTextInputEditText mEdtMemo;

    @Bind(R.id.mTvCvtCoins)
    CustomTextView mTvCvtCoins;

    @Bind(R.id.mEdtContact)
    CustomTextInputEditText mEdtContact;

    @Bind(R.id.mTvSelectedType)
    CustomTextView mTvSelectedType;

    @Bind(R.id.mIvSend)
    Button mIvSend;

    @Bind(R.id.mIvAddContact)
    RoundedImageView mIvAddContact;

    private List<WalletExchangeModel> mListWallet = new ArrayList<>();

    /**
     * Holds the dialog from the latest send; it stays null until the first send, which is why
     * hideProgressView checks it.
     */
    private ProgressView _progressView = null;

    /**
     * Recipient handed in by getBundle or setContact and kept only until the view can show it;
     * once mEdtContact has the name, onCreateView and setContact reset it to null.
     */
    private Contact selectedContact = null;

    /**
     * Activity captured in onCreateView and used later for Picasso loads and for the result alert.
     */
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Timber.d("onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.wallet_cvpay, container, false);

        // Must run before any use of the @Bind fields below, which are null until then.
        ButterKnife.bind(this, view);
        context = getActivity();

        UIUtils.setupUI(view);

        // onCreateView can run again for the same instance while the subscription is still active,
        // since it is removed only in onDestroy; EventBus throws if an object registers twice, so
        // the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The filter is built with 4, and the send path also formats the amount to four decimal
        // places.
        mEtPrice1.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4, getActivity())});
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());

        // Moves the cursor after any text already in the field.
        mEtPrice1.setSelection(mEtPrice1.getText().length());

        setRecyclerViewDummyData();
        setListener();
        getAcountBalance();
        // getBundle overwrites selectedContact whenever the arguments hold a "Contact" key, so a
        // contact passed earlier through setContact survives only when that key is absent.
        getBundle();

        // Whichever source set selectedContact, its name is written to the field here, and the
        // field is cleared otherwise. For example, setContact(c) called before the view exists
        // leaves c pending, and this branch writes c's user name. selectedContact is null when the
        // view is returned.
        if (selectedContact != null) {
            Timber.d("contact Name: " + selectedContact.getCryptViserUserName());
            mEdtContact.setText(selectedContact.getCryptViserUserName());
            selectedContact = null;
        } else
            mEdtContact.setText("");

        selectedContact = null;
        return view;
    }


    /**
     * The three menu callbacks only log and defer to the superclass.
     */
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

    /**
     * Unregistering here rather than in onDestroyView keeps events flowing for the whole life of
     * the instance, which is why onCreateView checks isRegistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both requests return asynchronously, as GetAccountBalanceEvent and GetCVT2EUREvent handled
     * below.
     */
    private void getAcountBalance() {
        BlockchainClient.getInstance().getAccountBalanceAsync(Reg.accName, false);
        BlockchainClient.getInstance().cvt2eurAsync();
    }

    /**
     * Acts only when the arguments contain the "Contact" key; a null value under that key clears
     * the field.
     */
    private void getBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null && mBundle.containsKey("Contact")) {
            Contact contact = (Contact) mBundle.getSerializable("Contact");
            selectedContact = contact;
            if (contact != null) {
                Timber.e("getBundle, contact Name: " + contact.getCryptViserUserName());
                mEdtContact.setText(contact.getCryptViserUserName());
                Timber.e("getBundle, contact Name after: " + mEdtContact.getText().toString());
            } else {
                mEdtContact.setText("");
            }
        }
    }

    /**
     * Can be called whether or not the view exists. Without a view, mEdtContact is null, so the
     * contact stays in selectedContact and onCreateView shows it later. With a view, the name (or
     * empty text for null) is written at once and nothing stays pending.
     */
    public void setContact(Contact contact) {
        Timber.d("setContact, contact: " + contact +
                ", mEdtContact: " + mEdtContact + ", this: " + this);
        selectedContact = contact;
        if (mEdtContact != null) {
            if (contact != null) {
                Timber.e("contact Name: " + contact.getCryptViserUserName());
                mEdtContact.setText(contact.getCryptViserUserName());
                Timber.e("contact Name after: " + mEdtContact.getText().toString());
            } else {
                mEdtContact.setText("");
            }
            selectedContact = null;
        }
    }

    /**
     * Each call builds and shows a new dialog that cannot be cancelled, so the user waits until a
     * TransferEvent reaches hideProgressView.
     */
    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setCancelable(false);
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.sending);
        _progressView.show();
    }

    /**
     * EventBus delivers every posted TransferEvent to this subscriber, including ones this screen
     * did not start, so the dialog may not exist yet.
     */
    private void hideProgressView() {
        if (_progressView != null) {
            _progressView.hide();
        }
    }

    private void setListener() {

        // Opens the contact picker; the choice comes back through onActivityResult under
        // REQUEST_SELECT_CONTACT.
        mIvAddContact.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), SelectContactActivity.class);
            intent.putExtra("fromScreen", WalletCVPayFragment.class.getSimpleName());
            startActivityForResult(intent, SelectContactActivity.REQUEST_SELECT_CONTACT);
        });

        mIvSend.setOnClickListener(v -> {
            // Sends only when the amount and recipient are non-empty and BCUtils.isOnlyDecimal
            // returns false for the amount text. A usable amount with an empty recipient puts the
            // error on the contact field; every other case, including an empty amount, flags the
            // amount field.
            if (!mEtPrice1.getText().toString().isEmpty() && !mEdtContact.getText().toString().isEmpty() &&
                    !BCUtils.isOnlyDecimal(mEtPrice1.getText().toString())) {
                initProgressView();
                String enteredAmount = BCUtils.formatAmount(mEtPrice1.getText().toString());
                BigDecimal parsed;
                // Falls back to Utils.parseFloat when the formatted text is not a valid BigDecimal
                // literal. The float is widened to double, so the BigDecimal carries its binary
                // expansion until the formatting below rounds it.
                try {
                    parsed = new BigDecimal(enteredAmount.trim());
                } catch (NumberFormatException e) {
                    parsed = new BigDecimal(Utils.parseFloat(enteredAmount));
                }
                // Locale.US forces a dot separator whatever the device locale, and %.4f rounds a
                // BigDecimal half-up: 1.23456 becomes "1.2346" and 12.5 becomes "12.5000".
                String amount = String.format(Locale.US, "%.4f", parsed);
                // The recipient is the raw contact text, a user name; the outcome arrives as a
                // TransferEvent.
                BlockchainClient.getInstance().transferAsync(Reg.accName,
                        mEdtContact.getText().toString(), amount, mEdtMemo.getText().toString(),
                        Reg.adminPrivateKey);
            } else if (!mEtPrice1.getText().toString().isEmpty() &&
                    !BCUtils.isOnlyDecimal(mEtPrice1.getText().toString())) {
                mEdtContact.setError(getString(R.string.please_enter_contact_name));
                mEdtContact.requestFocus();
            } else {
                mEtPrice1.setError(getString(R.string.please_enter_amount));
                mEtPrice1.requestFocus();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResultWallet " + resultCode);
        // Any other request code is ignored after the superclass call.
        switch (requestCode) {
            case SelectContactActivity.REQUEST_SELECT_CONTACT:
                handleSelectedContacted(resultCode, data);
                break;
        }
    }

    /**
     * Does nothing unless the picker returned RESULT_OK with data holding a contact under
     * ContactHelper.INTENT_CONTACT_OBJECT. It then writes the user name and shows the contact's
     * avatar on the add-contact button. The placeholder is used while loading, on a load error, or
     * when Utils.isString rejects the avatar value.
     */
    public void handleSelectedContacted(int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            Serializable mData = data.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);
            if (mData != null) {
                Contact item = (Contact) mData;
                mEdtContact.setText(item.getCryptViserUserName());
                if (Utils.isString(item.getCryptViserAvatar())) {
                    Picasso.with(context).load(item.getCryptViserAvatar()).
                            placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40).
                            into(mIvAddContact);
                } else {
                    mIvAddContact.setImageResource(R.drawable.placeholder_40);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Timber.e("onDestroyView: Wallet");
    }

    private void setRecyclerViewDummyData() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.cvt));

        WalletExchangeModel walletModel = new WalletExchangeModel();
        walletModel.setAmount("23\u20ac");
        walletModel.setCoinName("CVN 23");
        walletModel.setCoinDesc("Crypviser Network Coin");
        mListWallet.add(walletModel);

        walletModel = new WalletExchangeModel();
        walletModel.setAmount("05\u20ac");
        walletModel.setCoinName("CVT 5");
        walletModel.setCoinDesc("Crypviser Token");
        mListWallet.add(walletModel);

    }

    /**
     * Shows the balance with four decimals in the device's default locale, so "12.3" shows as "CVT
     * 12.3000". It then hands the raw string to the base class and recomputes the derived value.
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
     * Runs for success and failure alike: the dialog closes and an alert shows the message BCUtils
     * maps from the error code; only success posts RefreshFragmentsEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.TransferEvent event) {
        Timber.d("onTransferResponse error = " + event.error);
        hideProgressView();
        if (event.error == BCConstants.BlockchainError.Success.getValue()) {
            EventBus.getDefault().post(new BCEvents.RefreshFragmentsEvent(event.error));
        }
        int id = BCUtils.getTransferErrorMessage(event.error);
        UIUtils.showCustomAlertWithOk_Yes(context, null, id, R.string.ok, R.string.app_name);
    }

    /**
     * On failure the stored rate is cleared to null and updateValue is not called, so the shown
     * value is not recomputed.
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
     * BACKGROUND mode moves this off the main thread when it is posted from there. It only issues
     * the request; the balance returns as a GetAccountBalanceEvent on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void on(BCEvents.RefreshFragmentsEvent event) {
        Timber.d("RefreshFragmentsEvent : WalletCVPayFragment");
        BlockchainClient.getInstance().getAccountBalanceAsync(Reg.accName, false);
    }
}
