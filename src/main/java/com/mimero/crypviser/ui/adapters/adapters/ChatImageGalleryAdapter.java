/*
 * Displays media items with a thumbnail, a selection tick and, for videos, a duration label.
 * onBindViewHolder rotates the image view by the orientation angle found for the media path, asks
 * the shared ThumbnailLoader to fill it, and mirrors the model's isSelected flag onto the tick.
 * Selection state is held in each MediaModel, not in the adapter. Taps on the row or the tick are
 * only forwarded to the listener with the row position.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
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
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChatImageGalleryAdapter extends RecyclerView.Adapter<ChatImageGalleryAdapter.ViewHolder> {

    private List<MediaModel> chatList;
    private Context mContext = null;
    private ThumbnailLoader thumbnailLoader = null;
    private OnCustomItemClickListener listener;

    public ChatImageGalleryAdapter(List<MediaModel> chats, Context context,
                                   ThumbnailLoader thumbnailLoader, OnCustomItemClickListener listener) {
        chatList = chats;
        mContext = context;
        this.listener = listener;
        this.thumbnailLoader = thumbnailLoader;
    }

    @Override
    public ChatImageGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.select_image_gallery_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatImageGalleryAdapter.ViewHolder holder, final int position) {

        MediaModel model = chatList.get(position);
        settingImageOrientation(holder, model);
        thumbnailLoader.loadThumbnail(holder.mIvItem, model.getMediaID(), model.getThumbnailType(),
                null, false);

        // Visibility is set in both branches because a recycled row may still show the label from
        // a video row.
        if (CVConstants.ThumbnailType.VIDEO == model.getThumbnailType()) {
            holder.mTvDuration.setVisibility(View.VISIBLE);
            long millis = model.getVideoDuration();

            // Each unit is the total truncated to that unit, reduced modulo the next larger one;
            // for 3725000 ms this gives 1 h, 2 min, 5 s, formatted as 01:02:05.
            int hours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
            String videoTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            holder.mTvDuration.setText(videoTime);
        } else {
            holder.mTvDuration.setVisibility(View.GONE);
        }

        if (model.isSelected())
            holder.mIvTick.setChecked(true);
        else
            holder.mIvTick.setChecked(false);

        // Both the row and the tick report the same position and code 1, so the listener cannot
        // tell which was tapped.
        holder.mLlMain.setOnClickListener(view -> listener.onItemClickListener(position, 1));

        holder.mIvTick.setOnClickListener(view -> listener.onItemClickListener(position, 1));
    }

    /**
     * Rotation is reset on every bind from the item's own path, so a recycled view never keeps a
     * previous item's angle.
     */
    private void settingImageOrientation(ViewHolder holder, MediaModel model) {
        int rotate = Utils.getImageOrientationAngle(model.getMediaPath());
        holder.mIvItem.setRotation(rotate);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.mIvItem)
        ImageView mIvItem;

        @Bind(R.id.mIvTick)
        RadioButton mIvTick;

        @Bind(R.id.mLlMain)
        RelativeLayout mLlMain;

        @Bind(R.id.mTvDuration)
        TextView mTvDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
