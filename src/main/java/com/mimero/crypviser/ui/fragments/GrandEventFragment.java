/*
 * Shows a lottery code taken from the account's recent blockchain transactions, or an error state
 * that offers buying and reading more. When the view is created, the error state is shown first.
 * The transaction history is then requested asynchronously from BlockchainClient, and a progress
 * dialog appears whose text depends on the FRAGMENT_SOURCE argument. The result arrives on the
 * main thread as an EventBus event, registered in onCreateView and unregistered in onDestroyView.
 * The handler closes the dialog, scans the first two transactions for a code message, and switches
 * to the code state when one splits into four parts.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class GrandEventFragment extends Fragment {

    public static final String TAG = GrandEventFragment.class.getSimpleName();
    /**
     * Argument key: a value of 1 picks the loading message for the dialog, and any other value
     * picks the recharge-success message.
     */
    public static final String FRAGMENT_SOURCE = "FRAGMENT_SOURCE";

    @Bind(R.id.code)
    LinearLayout code;

    @Bind(R.id.buy_content)
    LinearLayout buy_content;

    @Bind(R.id.grand_text)
    CustomTextView grand_text;

    @Bind(R.id.lottery_code_0)
    CustomTextView lottery_code_0;

    @Bind(R.id.lottery_code_1)
    CustomTextView lottery_code_1;

    @Bind(R.id.lottery_code_2)
    CustomTextView lottery_code_2;

    @Bind(R.id.lottery_code_3)
    CustomTextView lottery_code_3;

    @Bind(R.id.click)
    CustomTextView click;

    private ProgressView _progressView = null;
    /**
     * Stays 0 when no arguments are given, which selects the recharge-success message.
     */
    private int source = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(getArguments() != null) {
            source = getArguments().getInt(FRAGMENT_SOURCE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate ( R.layout.grand_event_lottery_fragment, container, false );

        ButterKnife.bind (this, view);

        // Paired with the unregister in onDestroyView, so a recreated view registers again without
        // a duplicate.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fallback state is shown first, so the screen is complete while loading; a found code
        // replaces it.
        error();

        // Runs after the views are bound because the event handler updates them.
        loadLotteryCode();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering before ButterKnife.unbind means no event can reach the handler after the
        // view fields are nulled.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        destroyProgressView();
        ButterKnife.unbind(this);
    }

    /**
     * Code state: the code row is shown, the buy content hidden, and the click text enabled in the
     * brand color. Then the four parts are filled in order.
     */
    private void setLotteryCode(String lotteryCode0, String lotteryCode1, String lotteryCode2, String lotteryCode3){

        code.setVisibility(View.VISIBLE);
        buy_content.setVisibility(View.GONE);
        grand_text.setText(getString(R.string.grand_event_lottery_text));
        click.setText(getString(R.string.grand_event_lottery_click));
        click.setTextColor(getResources().getColor(R.color.colorBrand));
        click.setEnabled(true);
        
        lottery_code_0.setText(lotteryCode0);
        lottery_code_1.setText(lotteryCode1);
        lottery_code_2.setText(lotteryCode2);
        lottery_code_3.setText(lotteryCode3);
    }


    /**
     * Only the first two transactions are examined. Example: the first has account "cv-dist" and
     * message "Your code is AB-CD-EF-GH", so the codes show and the method returns. If the first
     * does not match, the second is tried, and error() runs only when the second fails the account
     * or message test. A code with too few parts leaves the current state unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(BCEvents.GetAccountTransactionHistoryEvent mGetAccountTransactionHistoryEvent){

        Timber.d("lottery GetAccountTransactionHistoryEvent ++");

        destroyProgressView();

        ArrayList<AccountTransaction> trans = mGetAccountTransactionHistoryEvent.accountTransactions;
        // Fewer than two entries counts as failure, even if the single entry holds a code.
        if(trans != null && trans.size() >= 2) {
            Timber.d("lottery GetAccountTransactionHistoryEvent - 1");
            for (int counter = 0; counter < 2; counter++) {
                Timber.i("grand 2 : " + counter);

                Timber.d("lottery GetAccountTransactionHistoryEvent - 2");
                String account = trans.get(counter).getAccount();

                // Substring matches are case-sensitive, and any one of the three phrases qualifies
                // the transaction.
                if (account.contains("cv-dist") || account.contains("Paid subscription fee") || account.contains("monthly subscription")) {

                    Timber.d("lottery GetAccountTransactionHistoryEvent - 3");

                    String message = trans.get(counter).getMessage();

                    if(Utils.isString(message) && message.contains("Your code is")){
                        Timber.d("lottery GetAccountTransactionHistoryEvent - 4");
                        // Removes every occurrence of the prefix including its trailing space. Any
                        // text before the prefix stays in the first part.
                        String code = message.replace("Your code is ","");

                        Timber.d("lottery GetAccountTransactionHistoryEvent - 5 code = " + code);

                        // With a limit of 4, any hyphens beyond the third stay in the last part.
                        // For example, "Your code is AB-CD-EF-GH" becomes AB, CD, EF, GH. The
                        // message must hold at least four parts; shorter ones are skipped.
                        String[] codes = code.split("-", 4);

                        if (codes.length >= 4) {
                            setLotteryCode(codes[0], codes[1], codes[2], codes[3]);

                            return;
                        }
                    }else {
                        // A failed first entry only falls through to the second; just a failure at
                        // the second shows the error state.
                        if (counter >= 1){
                            error();
                        }
                    }
                } else {
                    if (counter >= 1){
                        error();
                    }
                }
            }
        }else{
            error();
        }

        Timber.d("lottery GetAccountTransactionHistoryEvent --");
    }

    /**
     * Error state: the code row is hidden, the buy content shown, and the click text disabled in
     * black.
     */
    private void error(){

        code.setVisibility(View.GONE);
        buy_content.setVisibility(View.VISIBLE);
        grand_text.setText(getString(R.string.grand_event_error));
        click.setText(getString(R.string.grand_event_lottery_click2));
        click.setTextColor(getResources().getColor(R.color.black));
        click.setEnabled(false);
    }

    @OnClick(R.id.click)
    public void open(){
        // Catches any exception, including no browser to handle the view intent or requireNonNull
        // on a detached fragment, and shows a toast instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://grand.crypviser.network/#join"));
            Objects.requireNonNull(getContext()).startActivity(intent);
        }catch (Exception e){
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.close)
    public void close(){
        // Delegates to the activity's back handling; throws if the fragment is detached.
        Objects.requireNonNull(getActivity()).onBackPressed ();
    }

    private void loadLotteryCode(){
        Timber.d("lottery loadLotteryCode ++");

        // The request returns at once; its result comes back through the
        // GetAccountTransactionHistoryEvent handler.
        BlockchainClient.getInstance().getAccountTransactionHistoryAsync(Reg.accName, Reg.adminPrivateKey, 0);

        if(source == 1){
            showProgressView(R.string.loading_lottery_code);
        }else {
            showProgressView(R.string.subscription_recharge_success_lottery);
        }
        Timber.d("lottery loadLotteryCode --");
    }

    /**
     * Applies non-cancelable to the underlying dialog when getmDialog returns one, otherwise to
     * the ProgressView itself.
     */
    private void initProgressView () {

        _progressView = new ProgressView(getContext());

        Dialog dialog = _progressView.getmDialog();
        if (dialog != null){
            dialog.setCancelable (false);
        }else {
            _progressView.setCancelable (false);
        }

        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    /**
     * Creates the view lazily. setCancelable(true) runs after the init, so the shown dialog is
     * cancelable.
     */
    private void showProgressView(int msgId){

        if (_progressView == null) {
            initProgressView ();
        }
        _progressView.setText(msgId);
        _progressView.setCancelable(true);
        _progressView.show();
    }

    /**
     * Nulling the field makes the next showProgressView build a fresh instance.
     */
    private void destroyProgressView () {

        if (_progressView != null) {
            _progressView.destroy ();
            _progressView = null;
        }
    }

    /**
     * Goes to the subscription screen; uses the fragment's startActivity, so no null check on the
     * activity is needed.
     */
    @OnClick(R.id.btnBuy)
    public void btnBuy(){
        startActivity(new Intent(getContext(), SubscriptionActivity.class));
    }

    @OnClick(R.id.btnReadMore)
    public void btnReadMore(){
        // Opens the same web page as open. A failure to start the browser falls back to a toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://grand.crypviser.network/#join")));
        }catch (Exception e){
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }
}
