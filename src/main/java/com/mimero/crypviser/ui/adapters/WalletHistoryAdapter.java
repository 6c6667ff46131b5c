/*
 * Shows a list of account transactions in a RecyclerView, one wallet_history_item row each.
 * onCreateViewHolder inflates the row, and the ViewHolder's views are bound through ButterKnife.
 * onBindViewHolder hands the position to ViewHolder.bind, which reads the transaction from the
 * shared list and fills in block number, relative time, account, message and a coloured amount.
 * The list and context come from the constructor and are held by reference; the inner, non-static
 * holder reads both from the adapter.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes made by the caller appear only after the adapter
     * is notified; a null list makes getItemCount throw.
     */
    private List<AccountTransaction> accountTransactionList = null;
    private Context _context = null;

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.accountName)
        CustomTextView accountName;

        @Bind(R.id.block_id)
        CustomTextView blockId;

        @Bind(R.id.message)
        CustomTextView message;

        @Bind(R.id.txtAmount)
        CustomTextView txtAmount;

        @Bind(R.id.txtTimeStamp)
        CustomTextView timestamp;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position) {
            try {
                AccountTransaction accountTransaction = accountTransactionList.get(position);
                blockId.setText("" + accountTransaction.getBlockNumber());

                // The raw server string is the fallback: if any parsing step below throws, the row
                // shows it unchanged.
                CharSequence formattedDate = accountTransaction.getTimeStamp();
                try {

                    // Server time is UTC; convert it to the device time zone
                    String serverTimeInString = accountTransaction.getTimeStamp();
                    // Parses the text as UTC, formats it again in the device zone and parses that
                    // text back with the same zone to get epoch millis. getRelativeDateTimeString
                    // then shows a relative span with one-second minimum resolution, and a date
                    // with time for moments more than two days away.
                    SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    parseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date parsedDate = parseFormat.parse(serverTimeInString);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getDefault());
                    String stringFormatedDate = sdf.format(parsedDate);
                    Date createdAtDate = sdf.parse(stringFormatedDate);
                    long timeInMilisecond = createdAtDate.getTime();
                    formattedDate = DateUtils.getRelativeDateTimeString(_context,
                            timeInMilisecond, TimeUnit.SECONDS.toMillis(1),
                            TimeUnit.DAYS.toMillis(2), 1);
                } catch (Exception e) {
                    Timber.d("");
                }
                timestamp.setText(formattedDate);
                String frmAddress = accountTransaction.getAccount();
                accountName.setText(frmAddress);

                // The message is hidden for a cv-dist account unless it contains "Reward credited
                // for". Any message containing "Your code is" is always blanked, whatever the
                // account.
                if ((!frmAddress.contains("cv-dist") || accountTransaction.getMessage().contains("Reward credited for"))
                        && !accountTransaction.getMessage().contains("Your code is")) {
                    message.setText(accountTransaction.getMessage());
                } else {
                    message.setText("");
                }

                // Shows four decimals with the CVT suffix in the default locale's number format. A
                // parsed value of -1.5 shows as "-1.5000 CVT" in red; only values above zero get
                // the brand colour, so 0 is red too.
                float amount = Utils.parseFloat(accountTransaction.getAmount());
                String formatedAmount = String.format("%.4f", amount);
                if (amount > 0) {

                    txtAmount.setText(formatedAmount + " CVT");
                    txtAmount.setTextColor(ContextCompat.getColor(_context, R.color.colorBrand));

                } else {

                    txtAmount.setText(formatedAmount + " CVT");
                    txtAmount.setTextColor(ContextCompat.getColor(_context, R.color.colorRed));

                }
            } catch (Exception exception) {
                // Any exception while filling the row, such as a null account or message reaching
                // contains, is only logged. Views not yet set keep their earlier text, which may
                // come from a recycled row.
                Timber.e("Exception in WalletHistoryAdapter : " + exception.getLocalizedMessage());
            }
        }
    }


    public WalletHistoryAdapter(List<AccountTransaction> accountTransactionList,
                                Context context) {
        this.accountTransactionList = accountTransactionList;
        this._context = context;
    }

    @Override
    public WalletHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallet_history_item, parent, false);

        return new WalletHistoryAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(WalletHistoryAdapter.ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return accountTransactionList.size();
    }
}
