/*
 * Shows a list of selected media items as preview rows, each with a thumbnail, a tick overlay on
 * the selected position and, for videos, a duration overlay. Rows are inflated in
 * onCreateViewHolder, where the holder binds its views and sets a click handler that reports the
 * row position to the listener. onBindViewHolder then fills a row from the list item at that
 * position. The selected position is plain state read during binding, so a change to it shows only
 * when rows are rebound.
 */
package com.mimero.crypviser.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This class is used to create adapter for selected media files preview.
 */
public class SelectedMediaPreviewAdapter extends RecyclerView.Adapter<SelectedMediaPreviewAdapter.ViewHolder> {


    private Context mContext;
    private ArrayList<MediaModel> mediaModelLists;
    private OnCustomItemClickListener listener;
    private ThumbnailLoader thumbnailLoader;
    /**
     * The position whose row shows the tick overlay; it starts at 0, so the first item is marked
     * until a caller changes it.
     */
    private int selectedItemPosition;

    public SelectedMediaPreviewAdapter(Context mContext, ArrayList<MediaModel> mediaModelLists, OnCustomItemClickListener listener, ThumbnailLoader thumbnailLoader) {
        this.mContext = mContext;
        this.mediaModelLists = new ArrayList<MediaModel>();
        // The adapter keeps the caller's list itself, so getMediaModelLists and getItemCount see
        // any later changes the caller makes to that list.
        this.mediaModelLists = mediaModelLists;
        this.listener = listener;
        this.thumbnailLoader = thumbnailLoader;
        this.selectedItemPosition = 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.media_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaModel mediaModel = mediaModelLists.get(position);
        thumbnailLoader.loadThumbnail(holder.ivPreview, mediaModel.getMediaID(), mediaModel.getThumbnailType(), null, false);
        // Visibility is set in both branches because holders are reused; a recycled row that
        // showed the tick must hide it again.
        if (position == selectedItemPosition) {
            holder.ivTick.setVisibility(View.VISIBLE);
        } else {
            holder.ivTick.setVisibility(View.GONE);
        }

        // media type 4 is a video: show its duration overlay
        if (mediaModel.getMediaType().intValue() == 4) {
            String duration = getVideoDuration(mediaModel.getVideoDuration());
            holder.mTvVideoDuration.setText(duration);
            holder.mRlVideoOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.mRlVideoOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Formats milliseconds as minutes and seconds within the hour: 125000 gives minutes 2 and
     * seconds 125 - 120 = 5, so "02:05". Whole hours are subtracted out, so 3725000 also gives
     * "02:05".
     */
    @SuppressLint("DefaultLocale")
    private String getVideoDuration(int videoDuration) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(videoDuration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(videoDuration)),
                TimeUnit.MILLISECONDS.toSeconds(videoDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoDuration)));
    }

    @Override
    public int getItemCount() {
        return mediaModelLists.size();
    }

    public ArrayList<MediaModel> getMediaModelLists() {
        return mediaModelLists;
    }

    /**
     * Only stores the value; the caller must notify the adapter for the tick to move on screen.
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.mIvItem)
        ImageView ivPreview;
        @Bind(R.id.mRlOverlay)
        RelativeLayout ivTick;
        @Bind(R.id.view_background)
        RelativeLayout viewBackground;
        @Bind(R.id.view_foreground)
        RelativeLayout viewForeground;
        @Bind(R.id.mRlVideoOverlay)
        RelativeLayout mRlVideoOverlay;
        @Bind(R.id.mTvVideoDuration)
        CustomTextView mTvVideoDuration;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Reports the holder's current layout position to the listener, with a fixed second
            // argument of 1.
            itemView.setOnClickListener(v -> listener.onItemClickListener(getLayoutPosition(), 1));
        }

        public RelativeLayout getViewForeground() {
            return viewForeground;
        }
    }
}
