/*
 * Shows media items as selectable rows, each with a thumbnail, name, size, date and a check
 * button, plus a duration label and video marker for video items. Selection lives in a BitSet
 * indexed by list position, seeded from each item's selected flag when the adapter is built. A tap
 * on the row or on the button flips that bit, sets the button from it and reports the position and
 * new state to the listener. A partial bind with a selection payload updates only the button and
 * leaves the bit set unchanged.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.listener.OnCustomItemCheckListener;

import java.util.BitSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatSelectImageListAdapter extends RecyclerView.Adapter<ChatSelectImageListAdapter.ViewHolder> {
    /**
     * Payload type code that the partial bind treats as a selection update.
     */
    public static final int TYPE_SELECTED = 0;
    private List<MediaModel> chatList;
    private Context mContext;
    private OnCustomItemCheckListener listener;
    /**
     * One bit per list position; bit i is the checked state shown for item i.
     */
    private BitSet checkedBitSet;
    private ThumbnailLoader thumbnailLoader = null;

    public ChatSelectImageListAdapter(List<MediaModel> chatList, Context context, ThumbnailLoader thumbnailLoader, OnCustomItemCheckListener customItemClickListener) {
        this.chatList = chatList;
        this.mContext = context;
        this.listener = customItemClickListener;
        this.thumbnailLoader = thumbnailLoader;
        // Only items whose isSelected is true start checked; every other bit reads false.
        checkedBitSet = new BitSet(chatList.size());
        for(int pos = 0; pos<chatList.size(); pos++){
            MediaModel obj = chatList.get(pos);
            if (obj.isSelected()){
                checkedBitSet.set(pos);
            }
        }
    }

    @NonNull
    @Override
    public ChatSelectImageListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_select_image_list_item, parent, false);
        return new ChatSelectImageListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        View itemView = holder.itemContact;
        MediaModel data = chatList.get(position);
        // media type 4 is video
        if(data.getMediaType().intValue() == 4){
            int videoDuration = data.getVideoDuration();
            String formattedDuration = getVideoDuration(videoDuration);
            // A video with a duration of zero or less hides its button but keeps the button's
            // layout space.
            if(videoDuration>0){
                holder.chSelectFile.setVisibility(View.VISIBLE);
            }else{
                holder.chSelectFile.setVisibility(View.INVISIBLE);
            }
            holder.videoType.setVisibility(View.VISIBLE);
            holder.mTvVideoDuration.setText(formattedDuration);
            holder.mTvVideoDuration.setVisibility(View.VISIBLE);
        }else{
            holder.chSelectFile.setVisibility(View.VISIBLE);
            holder.mTvVideoDuration.setVisibility(View.GONE);
            holder.videoType.setVisibility(View.GONE);
        }

        TextView fileTitles = (TextView) itemView.findViewById(R.id.tv_file_name);
        if(UIUtils.isMarqueedTextView(fileTitles)) {
            fileTitles.setSelected(true);
        }
        String displayName = data.getDisplayName();
        // Falls back to the media path when the display name is null or empty.
        fileTitles.setText(null != displayName && 0 != displayName.length() ? displayName : data.getMediaPath());

        TextView fileSize = (TextView) itemView.findViewById(R.id.tv_file_size);
        fileSize.setText(data.getMediaSizeReadable());
        TextView fileDate = (TextView) itemView.findViewById(R.id.tv_file_date);
        fileDate.setText(data.getMediaDateCreated());

        thumbnailLoader.loadThumbnail(holder.iv_file_avatar, data.getMediaID(), data.getThumbnailType(), null, false);

        // The check state comes from the bit set, not from the model, so a recycled holder shows
        // the state for its new position.
        boolean checked = checkedBitSet.get(position);
        holder.chSelectFile.setChecked(checked);

        // Both listeners capture the position at bind time. The row click passes the button, so
        // performClick updates the same view whichever one was tapped.
        holder.ll_file_parent.setOnClickListener(view -> performClick(holder.chSelectFile, position));
        holder.chSelectFile.setOnClickListener(v -> performClick(v, position));
    }

    @SuppressLint("DefaultLocale")
    private String getVideoDuration(int videoDuration){
        // Prints minutes and seconds within the hour and drops whole hours. For example, 125000 ms
        // gives 2 minutes and 125 - 120 = 5 seconds, so "02:05"; 3725000 ms gives 62 - 60 = 2
        // minutes and also prints "02:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(videoDuration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(videoDuration)),
                TimeUnit.MILLISECONDS.toSeconds(videoDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoDuration))
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Expects the first payload to be a List whose element 0 is an Integer type code and whose
        // element 1 is a Boolean. Only TYPE_SELECTED changes the row; any other code leaves it as
        // it was.
        if (!payloads.isEmpty()) {
            List<Object> data = (List<Object>) payloads.get(0);
            int type = data.get(0) instanceof Integer ? (int) data.get(0) : -1;
            switch (type) {
                case TYPE_SELECTED:
                    boolean value = (boolean) data.get(1);
                    if (value) {
                        holder.chSelectFile.setChecked(true);
                    } else {
                        holder.chSelectFile.setChecked(false);
                    }
                    break;
            }
        } else {
            // With no payloads, the base class falls through to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ll_file_parent)
        RelativeLayout ll_file_parent;
        @Bind(R.id.iv_file_avatar)
        ImageView iv_file_avatar;
        @Bind(R.id.chSelectFile)
        RadioButton chSelectFile;
        @Bind(R.id.mTvVideoDuration)
        CustomTextView mTvVideoDuration;
        @Bind(R.id.videoType)
        ImageView videoType;
        private View itemContact;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemContact = itemView;
            // Runs whenever the checked state changes, including changes made by setChecked during
            // binding or clicks. When checked, it stores the holder's layout position in the model
            // and swaps in the selected box drawable.
            chSelectFile.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    int pos = getLayoutPosition();
                    MediaModel model = chatList.get(pos);
                    model.setMediaPos(pos);
                    chSelectFile.setButtonDrawable(R.drawable.box_sel);
                } else {
                    chSelectFile.setButtonDrawable(R.drawable.box_unsel);
                }
            });
        }
    }

    private void performClick(View v, int position) {
        // Flipping the bit and then reading it back keeps the button and the bit set equal. The
        // listener gets the state after the flip: a clear bit becomes set and reports true.
        checkedBitSet.flip(position);
        ((RadioButton)v).setChecked(checkedBitSet.get(position));
        boolean isChecked= ((RadioButton)v).isChecked();
        listener.onItemClickListener(position, isChecked);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }
}
