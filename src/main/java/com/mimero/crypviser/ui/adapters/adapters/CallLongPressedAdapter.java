/*
 * Lists SIP call records in rows with a checkbox so the user can mark several calls. The marks are
 * kept in a BitSet indexed by list position. setChatList replaces the list and starts an empty
 * BitSet, and onBindViewHolder restores each row's checkbox from it before filling name, status or
 * duration, date, time and avatar through private helpers. Callers read the marks through
 * getCheckedBitSet, where bit i set means the call at position i is selected.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.List;

public class CallLongPressedAdapter extends RecyclerView.Adapter<CallLongPressedAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setChatList is called.
     */
    private List<SipCall> sipCallList = new ArrayList<>();
    private Context mContext = null;
    /**
     * Bit i is the checked state of the call at list position i. It is recreated with every bit
     * clear on each setChatList, so marks never carry over to a new list.
     */
    private BitSet checkedBitSet = null;

    /**
     * Passing null throws at the size call, before notifyDataSetChanged is reached.
     */
    public void setChatList(List<SipCall> sipCalls) {
        this.sipCallList = sipCalls;
        checkedBitSet = new BitSet(sipCallList.size());
        notifyDataSetChanged();
    }

    /**
     * The first BitSet is sized for the empty list. BitSet grows on demand, so flips at any
     * position still work.
     */
    public CallLongPressedAdapter(Context context) {
        this.mContext = context;
        checkedBitSet = new BitSet(sipCallList.size());
    }

    @NonNull
    @Override
    public CallLongPressedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_long_pressed_item, parent, false);
        return new CallLongPressedAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CallLongPressedAdapter.ViewHolder holder, int position) {
        SipCall sipCall = sipCallList.get(position);

        // Each tap flips the bit for this position while the CheckBox toggles itself, so the
        // stored and shown states stay in step without a rebind.
        holder.mRBSelect.setOnClickListener(v -> {
            checkedBitSet.flip(position);
        });
        // setChecked does not fire the OnClickListener, so restoring the state on a recycled row
        // leaves the bit unchanged.
        holder.mRBSelect.setChecked(checkedBitSet.get(position));

        holder.mLlMain.setOnClickListener(v -> {
        });

        // A marquee only scrolls on a selected TextView, so the name is selected when UIUtils
        // reports it as marquee-enabled.
        if (UIUtils.isMarqueedTextView(holder.mTvName))
            holder.mTvName.setSelected(true);

        updateCallDuration(sipCall, holder);
        setDisplayName(holder, sipCall);
        setDateTime(holder, position);
        updateImage(sipCall.getAvatar(), holder);

    }

    /**
     * Builds "First Second" from the non-empty name parts, so first "A" and second "B" give "A B".
     * With only a second name the text starts with a space (" B"). When both parts are empty, the
     * SIP display name is used instead.
     */
    private void setDisplayName(final ViewHolder holder, SipCall sipCall) {
        if (sipCall != null) {
            StringBuffer fullName = new StringBuffer();

            if (!TextUtils.isEmpty(sipCall.getFirstName()))
                fullName.append(sipCall.getFirstName());
            if (!TextUtils.isEmpty(sipCall.getSecondName())) {
                fullName.append(" ");
                fullName.append(sipCall.getSecondName());
            }

            if (TextUtils.isEmpty(fullName))
                fullName.append(sipCall.getDisplayName());
            holder.mTvName.setText(fullName);

        }
    }

    /**
     * A null or empty avatar URL loads the placeholder drawable directly. Otherwise Picasso shows
     * the placeholder while the image loads and again if loading fails.
     */
    private void updateImage(String avatar, ViewHolder holder) {
        if (avatar != null && !avatar.isEmpty()) {
            Picasso.with(mContext).load(avatar).placeholder(R.drawable.placeholder_40)
                    .error(R.drawable.placeholder_40)
                    .into(holder.mIvUserImage);

        } else {
            Picasso.with(mContext).load(R.drawable.placeholder_40)
                    .into(holder.mIvUserImage);
        }
    }

    /**
     * Picks status text, colour and icon from direction and outcome. Incoming missed calls show
     * the missed string in dark red, and other incoming calls show their formatted duration in
     * green. Outgoing calls with zero duration show as declined in dark red, and all other
     * outgoing calls show their duration in green.
     */
    private void updateCallDuration(SipCall sipCall, ViewHolder holder) {
        if (sipCall.getCallDirection() == CVConstants.SipCallDirection.CallIncomming
                .getValue()) {
            if (sipCall.getCallType() == CVConstants.SipCallType.CallTypeMissed
                    .getValue()) {
                holder.mTvMessage.setText(mContext.getResources()
                        .getString(R.string.missed));
                holder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
                holder.ivCallType.setImageResource(R.drawable.call_missed);
            } else {

                holder.mTvMessage.setText(Utils.timeFromSec(sipCall
                        .getCallDuration()));
                holder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                holder.ivCallType.setImageResource(R.drawable.call_in);
            }
        } else {
            // For outgoing calls a zero duration alone decides the declined state; the call type
            // is not read on this branch.
            if (sipCall.getCallDuration() == 0) {
                holder.mTvMessage.setText(mContext.getResources()
                        .getString(R.string.declined));
                holder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.dark_red));
                holder.ivCallType.setImageResource(R.drawable.call_declined);

            } else {
                holder.mTvMessage.setText(Utils.timeFromSec(sipCall
                        .getCallDuration()));
                holder.ivCallType.setImageResource(R.drawable.call_out);
                holder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));

            }

        }
    }

    /**
     * Reads the timestamp from the list by position rather than from the bound SipCall, so
     * position must be valid in sipCallList.
     */
    private void setDateTime(final CallLongPressedAdapter.ViewHolder holder, int position) {
        Calendar cal = Calendar.getInstance();
        // The stored value is in seconds. Multiplying by 1000L does the product in long, so large
        // values do not overflow int: 90 s becomes 90,000 ms.
        long timestampCallInMilli = sipCallList.get(position)
                .getCallTimeStamp() * 1000L;
        cal.setTimeInMillis(timestampCallInMilli);

        // Both formats use the device's default zone and locale: day, abbreviated month name and
        // year for the date, and 24-hour hours and minutes for the time.
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");

        String strDate = sdfDate.format(cal.getTime());
        String strTime = sdfTime.format(cal.getTime());
        holder.mTvDate.setText(strDate);
        holder.mTvTime.setText(strTime);

    }

    @Override
    public int getItemCount() {
        return sipCallList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.mRBSelect)
        CheckBox mRBSelect;
        @Bind(R.id.mIvUserImage)
        RoundedImageView mIvUserImage;
        @Bind(R.id.mTvName)
        CustomTextView mTvName;
        @Bind(R.id.ivCallType)
        ImageView ivCallType;
        @Bind(R.id.mTvMessage)
        CustomTextView mTvMessage;
        @Bind(R.id.mTvTime)
        CustomTextView mTvTime;
        @Bind(R.id.mTvDate)
        CustomTextView mTvDate;
        @Bind(R.id.mLlMain)
        LinearLayout mLlMain;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Returns the live BitSet, not a copy, so callers see later toggles and can change it. A later
     * setChatList replaces it, so a reference taken earlier goes stale.
     */
    public BitSet getCheckedBitSet() {
        return checkedBitSet;
    }
}
