/*
 * Shows the call history as a list of rows and acts on taps in each row. The owner fills it
 * through updateList. onBindViewHolder formats the call time, builds the name, picks the direction
 * icon and duration text through updateCallDuration, and loads the avatar with Picasso. A row tap
 * starts a call through makeCall after the subscription and runtime permission checks. The delete
 * icon asks for confirmation, and onClickOk then deletes the ids kept in listId. EventBus events
 * are reported to the owner or trigger partial row refreshes.
 */
package com.mimero.crypviser.ui.adapters;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CallsAdapter extends RecyclerView.Adapter<CallsAdapter.ViewHolder> implements ICustomAlertDialogListener {
    /**
     * Starts empty, so getItemCount is 0 until updateList runs; updateList keeps the caller's list
     * reference rather than a copy.
     */
    private List<SipCall> sipCallList = new ArrayList<>();
    /**
     * Ids of the calls picked for deletion. A delete tap sets this field and onClickOk reads it
     * later, so confirmation deletes only the ids from the latest tap.
     */
    private List<String> listId;
    private Context mContext;
    private OnCustomItemClickListener listener;
    /**
     * Stays null when no LayoutInflater is available; showSubscriptionDialog then lets calls go
     * ahead.
     */
    private Dialog subscriptionAlertDialog;

    public CallsAdapter(Context context, OnCustomItemClickListener listener) {
        // Registering lets the two on(...) handlers below receive delete and user status events on
        // the main thread.
        EventBus.getDefault().register(this);
        this.mContext = context;
        this.listener = listener;
        // The dialog is built once here and reused for every row tap.
        createSubscriptionDialog();
    }

    public void updateList(List<SipCall> list) {
        // Swaps in the caller's list and redraws every row, since no finer change information is
        // available.
        this.sipCallList = list;
        notifyDataSetChanged();
    }

    private void createSubscriptionDialog(){
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutInflater == null)
            return;

        subscriptionAlertDialog = new Dialog(mContext);
        // requestWindowFeature must come before setContentView below, because Android rejects
        // window features requested after content is set; the dialog closes on back or on a touch
        // outside it.
        subscriptionAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionAlertDialog.setCancelable(true);
        subscriptionAlertDialog.setCanceledOnTouchOutside(true);

        View view = layoutInflater.inflate(R.layout.dialog_subscription_alert,null,false);
        subscriptionAlertDialog.setContentView(view);
        // A transparent window background lets the inflated layout's own shape show;
        // requireNonNull fails fast if the dialog has no window.
        Objects.requireNonNull(subscriptionAlertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button go_to_plans = (Button) subscriptionAlertDialog.findViewById(R.id.go_to_plans);
        // Opens SubscriptionActivity and closes the dialog.
        go_to_plans.setOnClickListener(v-> {
            Intent subscriptionIntent = new Intent(mContext, SubscriptionActivity.class);
            mContext.startActivity(subscriptionIntent);
            subscriptionAlertDialog.dismiss();
        });
    }

    /**
     * Returns whether a call may go ahead. It returns false only when the dialog exists, is not
     * already showing and Utils.isAccountExpired() is true, and in that case it shows the dialog.
     * Every other case, including a null dialog, returns true and logs the error line.
     */
    private boolean showSubscriptionDialog(){
        if(subscriptionAlertDialog != null && !subscriptionAlertDialog.isShowing() && Utils.isAccountExpired()) {
            subscriptionAlertDialog.show();
            return false;
        }
        else{
            Timber.e("subscriptionAlertDialog cannot show dialog..is your Activity running?");
            return true;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated without attaching them to the parent, because the RecyclerView adds
        // them itself.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_history_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Row views are reused, so every visible part and every listener is reset here from the item
     * at this position; the listeners capture the position from this bind.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Calendar calendar = Calendar.getInstance();
        // The stored timestamp is in seconds and Calendar expects milliseconds, so a stored 90
        // becomes 90000.
        calendar.setTimeInMillis(sipCallList.get(position).getCallTimeStamp() * 1000L);
        // Both formatters use the device's default locale and time zone: day, short month and
        // four-digit year for the date, and 24-hour hour:minute for the time.
        final SimpleDateFormat MesssageDateFormatter = new SimpleDateFormat("dd MMM yyyy");
        final SimpleDateFormat MesssageTimeFormatter = new SimpleDateFormat("HH:mm");
        final String date = MesssageDateFormatter.format(calendar.getTime());
        final String time = MesssageTimeFormatter.format(calendar.getTime());

        final String userImage = sipCallList.get(position).getAvatar();
        // Selecting the name view is what makes a marquee TextView scroll.
        if (UIUtils.isMarqueedTextView(holder.mTvName))
            holder.mTvName.setSelected(true);

        setDisplayName(holder, sipCallList.get(position));

        updateCallDuration(sipCallList.get(position), holder);
        holder.mTvDate.setText(date);
        holder.mTvTime.setText(time);

        // A reused row may have had its options panel open, so the panel is closed and the toggle
        // icon reset.
        holder.mRlOptions.setVisibility(View.GONE);
        holder.mIvClose.setImageResource(R.drawable.open);

        // Toggles the options panel and swaps the icon between open and close.
        holder.mIvClose.setOnClickListener(v -> {
            if (holder.mRlOptions.getVisibility() == View.VISIBLE) {
                holder.mRlOptions.setVisibility(View.GONE);
                holder.mIvClose.setImageResource(R.drawable.open);
            } else {
                holder.mRlOptions.setVisibility(View.VISIBLE);
                holder.mIvClose.setImageResource(R.drawable.close);
            }
        });

        // Stores only this row's id in listId and asks for confirmation; the deletion itself
        // happens in onClickOk.
        holder.mIvDelete.setOnClickListener(v -> {
            listId = new ArrayList<>();
            listId.add(sipCallList.get(position).getId());
            deleteCall(listId);
        });

        // With no avatar URL the placeholder is loaded explicitly, so a reused row never keeps a
        // previous call's picture; a URL that fails to load also falls back to the placeholder.
        if (userImage != null && !userImage.isEmpty())
            Picasso.with(holder.itemCallsView.getContext()).load(userImage).placeholder(R.drawable.placeholder_40)
                    .error(R.drawable.placeholder_40).into(holder.mIvUserImage);
        else
            Picasso.with(holder.itemCallsView.getContext()).load(R.drawable.placeholder_40).into(holder.mIvUserImage);

        // Ignored while Reg.CALLING is set. Example: an outgoing call with callTo "x" dials "x@"
        // followed by BuildConfig.XMPP_Domain, and any other call type uses callFrom instead.
        holder.mLlMain.setOnClickListener(v -> {
            if (!Reg.CALLING) {
                SipCall call = sipCallList.get(position);
                String recipient;
                if(call.getCallType() == CVConstants.SipCallType.CallTypeOutgoing.getValue())
                    recipient = sipCallList.get(position).getCallTo() + "@" + BuildConfig.XMPP_Domain;
                else
                    recipient = sipCallList.get(position).getCallFrom() + "@" + BuildConfig.XMPP_Domain;

                // Proceeds only when showSubscriptionDialog did not show the dialog.
                if (showSubscriptionDialog())
                    makeCall(recipient, call.isVideoCall());
            }
        });

        holder.mLlMain.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the click listener does not run when the
            // finger lifts.
            listener.onItemClickListener(0, 2);
            return true;
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full rebind, which super routes to the two-argument
        // onBindViewHolder. A non-empty payload comes from the user status handler, and its first
        // element is a list holding the online flag.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            List dd = (List) payloads.get(0);
        }
    }

    /**
     * Joins the first and second names with a space and falls back to the display name when both
     * are empty; a name with only a second part starts with the space. A null call leaves the name
     * view as it was.
     */
    private void setDisplayName(ViewHolder viewHolder, SipCall sipCall){
        if(sipCall != null){
            StringBuffer cryptviserName = new StringBuffer();
            if(!TextUtils.isEmpty(sipCall.getFirstName())){
                cryptviserName.append(sipCall.getFirstName());
            }
            if(!TextUtils.isEmpty(sipCall.getSecondName())){
                cryptviserName.append(" ");
                cryptviserName.append(sipCall.getSecondName());
            }
            if(TextUtils.isEmpty(cryptviserName)){
                cryptviserName.append(sipCall.getDisplayName());
            }
            viewHolder.mTvName.setText(cryptviserName);
        }
    }

    /**
     * Shows the online icon, or hides the view with INVISIBLE so the row keeps its layout space.
     */
    private void setUserState(boolean state, ImageView imageView) {
        if (true == state) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.stat_online);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return sipCallList.size();
    }

    /**
     * Picks text, colour and icon from the call's direction and outcome. An incoming missed call
     * shows the missed string in dark red, and any other incoming call shows its formatted
     * duration in green. For other directions, a zero duration shows declined in dark red, and
     * otherwise the duration in green. The chosen icon goes both on ivCallType and as the left
     * drawable of the message text.
     */
    private void updateCallDuration(SipCall sipCall, ViewHolder viewHolder) {
        if (sipCall.getCallDirection() == CVConstants.SipCallDirection.CallIncomming.getValue()) {
            if (sipCall.getCallType() == CVConstants.SipCallType.CallTypeMissed.getValue()) {
                viewHolder.mTvMessage.setText(mContext.getResources().getString(R.string.missed));
                viewHolder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.call_missed_declined_dark_red));
                if (sipCall.isVideoCall()) {
                    viewHolder.ivCallType.setImageResource(R.drawable.video_call_missed);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_call_missed, 0, 0, 0);
                } else {
                    viewHolder.ivCallType.setImageResource(R.drawable.call_missed);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_missed, 0, 0, 0);
                }
            } else {
                viewHolder.mTvMessage.setText(Utils.timeFromSec(sipCall.getCallDuration()));
                viewHolder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                if (sipCall.isVideoCall()) {
                    viewHolder.ivCallType.setImageResource(R.drawable.video_call_in);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_call_in, 0, 0, 0);
                } else {
                    viewHolder.ivCallType.setImageResource(R.drawable.call_in);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_in, 0, 0, 0);
                }
            }
        } else {
            // For this direction the outcome comes from the duration alone, not the call type: 0
            // seconds counts as declined.
            if (sipCall.getCallDuration() == 0) {
                viewHolder.mTvMessage.setText(mContext.getResources().getString(R.string.declined));
                viewHolder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.call_missed_declined_dark_red));
                if (sipCall.isVideoCall()) {
                    viewHolder.ivCallType.setImageResource(R.drawable.video_call_declined);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_call_declined, 0, 0, 0);
                } else {
                    viewHolder.ivCallType.setImageResource(R.drawable.call_declined);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_declined, 0, 0, 0);
                }
            } else {
                viewHolder.mTvMessage.setText(Utils.timeFromSec(sipCall.getCallDuration()));
                viewHolder.mTvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreen));
                if (sipCall.isVideoCall()) {
                    viewHolder.ivCallType.setImageResource(R.drawable.video_call_out);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_call_out, 0, 0, 0);
                } else {
                    viewHolder.ivCallType.setImageResource(R.drawable.call_out);
                    viewHolder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_out, 0, 0, 0);
                }
            }
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread; the owner is told through the listener with
     * code (0, 1).
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallsDeleteEvent event) {
        Timber.d("SipCallsDeleteEvent");
        listener.onItemClickListener(0, 1);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.mTvName)
        TextView mTvName;
        @Bind(R.id.mTvMessage)
        TextView mTvMessage;
        @Bind(R.id.mTvTime)
        TextView mTvTime;
        @Bind(R.id.mTvDate)
        TextView mTvDate;
        @Bind(R.id.mLlMain)
        LinearLayout mLlMain;
        @Bind(R.id.user_status)
        ImageView user_status;
        @Bind(R.id.mIvClose)
        ImageView mIvClose;
        @Bind(R.id.mIvDelete)
        ImageView mIvDelete;
        @Bind(R.id.mRlOptions)
        RelativeLayout mRlOptions;
        @Bind(R.id.ivCallType)
        ImageView ivCallType;
        @Bind(R.id.mIvUserImage)
        RoundedImageView mIvUserImage;

        /**
         * The row view itself, kept so Picasso has a context to load with.
         */
        private View itemCallsView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            itemCallsView = view;
        }

        public void bind() {

        }
    }

    /**
     * Asks for confirmation before the calls in listId are deleted
     *
     * @param listId ids of the calls to delete
     */
    private void deleteCall(List<String> listId) {
        // Passes this adapter as the dialog listener, so confirming calls onClickOk, which deletes
        // whatever the field listId holds; null fills the contact argument.
        String message = mContext.getString(R.string.delete_calls);
        UIUtils.showCustomAlertWithDelete(mContext, null, this, message, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.UserStatusRefresh event) {
        // Refreshes every row whose display name contains the user part of the login, so several
        // rows can match. The payload list carries the online flag to the payload-aware
        // onBindViewHolder.
        for (int i = 0; i < sipCallList.size(); i++) {
            if (sipCallList.get(i).getDisplayName().contains(ABCProtocol.getUser(event.contactLogin))) {
                List dd = new ArrayList<>();
                dd.add(event.isOnline);
                notifyItemChanged(i, dd);
            }
        }
    }

    /**
     * Video calls request camera and microphone with request code 12, and audio calls request the
     * microphone alone with code 4. mContext must be a MyBaseActivity for the permission check to
     * work.
     */
    private void makeCall(final String cryptviserId, boolean isVideo) {
        String permissions[];
        int requestcode;
        String rationale;
        if (isVideo) {
            permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};
            requestcode = 12;
            rationale = mContext.getString(R.string.permission_video_call);
        } else {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            requestcode = 4;
            rationale = mContext.getString(R.string.permission_audio_record);
        }
        final String finalRationale = rationale;

        ((MyBaseActivity) mContext).checkAppPermission(permissions, requestcode, (requestCode, permission) -> {
            // On a grant the call is placed; on a refusal the rationale string is shown instead.
            if (permission) {
                // The database lookup and the call start run on the single-thread executor, away
                // from the main thread.
                SingleThreadExecutor.getInstance().submit(() -> {
                    Contact contact = DBContactUtils.getContactByAccountName(cryptviserId);
                    // An account with no stored contact starts nothing. Otherwise the call starts
                    // through the LinPhone manager and ExternalCallActivity opens with the
                    // contact.
                    if (contact != null) {
                        XMPPChatManager.getInstance().getLinPhoneManager().call(null, contact,
                                contact.getCryptViserFullName(), isVideo);

                        Intent callIntent = new Intent(mContext, ExternalCallActivity.class);
                        // The state extra tells ExternalCallActivity whether to show a "video" or
                        // an "audio" call.
                        callIntent.putExtra("state", isVideo ? "video" : "audio");
                        callIntent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                        mContext.startActivity(callIntent);
                    }
                });
            } else {
                Toast.makeText(mContext, finalRationale, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Confirm handler for deleteCall's dialog. It ignores the contact argument and deletes the ids
     * last stored in listId.
     */
    @Override
    public void onClickOk(Contact cryptviserContactModel) {
        DBSipCallUtils.deleteCallsById(listId);
    }
}
