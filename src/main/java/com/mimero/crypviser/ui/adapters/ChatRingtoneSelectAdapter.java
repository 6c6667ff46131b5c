/*
 * Lists ringtones for a contact, marks one row as selected and plays a preview of a tapped row.
 * Until the first tap, the mark follows the contact's current ringtone name; after that,
 * selectedPosition alone decides it. previousPosition remembers the marked row so a tap can
 * refresh it. The shared mediaPlayer is released before each new preview and by stopMsgRingtone.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.data.ChatRingtoneData;
import com.mimero.crypviser.database.model.Contact;

import java.util.ArrayList;

public class ChatRingtoneSelectAdapter extends RecyclerView.Adapter<ChatRingtoneSelectAdapter.ViewHolder> {

    /**
     * Stays -1 until the user taps a row; getSelectedPosition returns it to the owner.
     */
    private int selectedPosition = -1;
    /**
     * The row that last showed the mark; a tap rebinds it so its mark is hidden.
     */
    private int previousPosition = -1;
    private MediaPlayer mediaPlayer;
    private Context mContext;
    private ArrayList<ChatRingtoneData> ringtoneList;
    private Contact mContact;

    public ChatRingtoneSelectAdapter(Context context, ArrayList<ChatRingtoneData> chatRingtoneData, Contact contact) {
        this.mContext = context;
        this.ringtoneList = chatRingtoneData;
        this.mContact = contact;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.set_ringtone, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ChatRingtoneData chatRingtoneData = ringtoneList.get(position);
        holder.msgRingtoneName.setText(chatRingtoneData.getName());
        holder.setMsgRingtoneUri(chatRingtoneData.getMsgRingtoneUri());
        setSelectedRingtone(holder, position);
    }

    /**
     * Example: the contact's ringtone is at row 2, so the first binds mark row 2 and set
     * previousPosition to 2. Tapping row 5 sets selectedPosition to 5 and rebinds rows 2 and 5.
     * Row 2's mark is hidden, row 5's is shown, and previousPosition becomes 5.
     */
    private void setSelectedRingtone(@NonNull ViewHolder holder, int position) {
        if (selectedPosition == -1) {
            // Compares against the name just set on this row, so mContact's ringtone name must not
            // be null.
            if (mContact.getMessageRingtoneName().equals(holder.msgRingtoneName.getText().toString())) {
                holder.setMsgRingtone.setVisibility(View.VISIBLE);
                previousPosition = position;
            } else {
                holder.setMsgRingtone.setVisibility(View.INVISIBLE);
            }
        } else {
            if (previousPosition == position) {
                holder.setMsgRingtone.setVisibility(View.INVISIBLE);
            }

            if (selectedPosition == position) {
                holder.setMsgRingtone.setVisibility(View.VISIBLE);
                previousPosition = selectedPosition;
            } else {
                holder.setMsgRingtone.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return ringtoneList.size();
    }

    /**
     * Not static, so the click listener can reach the adapter's positions, player and notify
     * methods.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.msg_ringtone_name)
        TextView msgRingtoneName;
        @Bind(R.id.current_ringtone_set)
        ImageView setMsgRingtone;
        /**
         * Set on every bind, so a tap plays the ringtone of the item currently shown in this row.
         */
        private Uri msgRingtone;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refresh the previously selected item as unselected
                    notifyItemChanged(previousPosition);
                    // Mark the selected item position
                    selectedPosition = getLayoutPosition();
                    // Notify the adapter to update the selected
                    notifyItemChanged(selectedPosition);

                    stopMsgRingtone();

                    // Builds a fresh player for the tapped row's URI once the previous player has
                    // been released.
                    mediaPlayer = MediaPlayer.create(mContext, getRingtoneUri());
                    mediaPlayer.start();
                }
            });
        }

        public Uri getRingtoneUri() {
            return msgRingtone;
        }

        public void setMsgRingtoneUri(Uri msgRingtone) {
            this.msgRingtone = msgRingtone;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void stopMsgRingtone() {
        // The player is stopped if still playing, then reset, released and nulled so the next
        // tap builds a new one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
