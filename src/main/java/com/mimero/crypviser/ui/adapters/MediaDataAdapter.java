/*
 * Shows a grid of media thumbnails, marks selected items, and overlays an mm:ss duration on items
 * of media type 4. A click or long click toggles the item's selected flag, stamps it with its row
 * position and the adapter's parentPos, and passes it to the listener with code 1 or 2.
 * selectMedia and clearSelectedMessage keep listSelectedMedia matching those flags and redraw
 * affected rows, using the position stored in each model.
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
import com.mimero.crypviser.ui.listener.OnCustomMediaClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaDataAdapter extends RecyclerView.Adapter<MediaDataAdapter.ViewHolder> {

    private Context mContext;
    private List<MediaModel> mediaGalleryData;
    private OnCustomMediaClickListener listener;
    private ThumbnailLoader thumbnailLoader;
    /**
     * Selected models in the order they were added. ArrayList.remove in selectMedia finds entries
     * by MediaModel.equals.
     */
    private ArrayList<MediaModel> listSelectedMedia = new ArrayList<>();
    /**
     * Index of this adapter within an enclosing list, copied onto each clicked model through
     * setParentPos.
     */
    private int parentPos;

    public MediaDataAdapter(Context context,
                            List<MediaModel> mediaGalleryData,
                            OnCustomMediaClickListener onCustomData,
                            ThumbnailLoader thumbnailLoader, int parentPos) {
        this.mContext = context;
        this.mediaGalleryData = mediaGalleryData;
        this.listener = onCustomData;
        this.thumbnailLoader = thumbnailLoader;
        this.parentPos = parentPos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.media_gallery_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MediaModel mediaModel = mediaGalleryData.get(position);

        if (mediaModel.isSelected()) {
            holder.isSelectedIv.setVisibility(View.VISIBLE);
        } else {
            holder.isSelectedIv.setVisibility(View.GONE);
        }

        thumbnailLoader.loadThumbnail(holder.mediaIv, mediaModel.getMediaID(), mediaModel.getThumbnailType(), null, false);

        // Type 4 rows show the duration overlay. Every other type hides it, which also clears it
        // from recycled holders.
        if (mediaModel.getMediaType() == 4) {
            String getTimeOfDuration = getVideoDuration(mediaModel.getVideoDuration());
            holder.mTvVideoDuration.setText(getTimeOfDuration);
            holder.mRlVideoView.setVisibility(View.VISIBLE);
        } else {
            holder.mRlVideoView.setVisibility(View.GONE);
        }

    }

    public ArrayList<MediaModel> getListSelectedMedia() {
        return listSelectedMedia;
    }

    /**
     * @return selected size of list
     */
    public int selectMedia(MediaModel mediaModel) {

        // This local shadows the field. It holds the row position stamped by setMediaModelData,
        // not the adapter's parentPos.
        int parentPos = mediaModel.getMediaPos();

        // The flag has already been toggled by the click, so an unselected model is removed and a
        // selected one added. Adding an already-listed selected model stores it twice.
        if (!mediaModel.isSelected()) {
            listSelectedMedia.remove(mediaModel);

        } else {

            listSelectedMedia.add(mediaModel);

        }

        // A position of -1 skips the redraw, but the list is still updated.
        if (-1 != parentPos)
            notifyItemChanged(parentPos);

        return listSelectedMedia.size();
    }

    public void clearSelectedMessage() {

        // Each model is unflagged and its row redrawn before the list is cleared, because clearing
        // first would lose the models and their positions.
        for (int i = 0; i < listSelectedMedia.size(); i++) {

            int parentPos = listSelectedMedia.get(i).getMediaPos();

            listSelectedMedia.get(i).setSelected(false);

            notifyItemChanged(parentPos);
        }

        listSelectedMedia.clear();
    }

    /**
     * @param listSelectedMedia For zoom in fragment to get pre selected data
     */
    public void setListSelectedMedia(ArrayList<MediaModel> listSelectedMedia) {
        // Appends rather than replaces, so calling it twice leaves duplicate entries.
        this.listSelectedMedia.addAll(listSelectedMedia);
    }

    /**
     * @return format the milliseconds in minutes and seconds
     */
    @SuppressLint("DefaultLocale")
    private String getVideoDuration(int timeDuration) {
        // Keeps only the minutes and seconds within the hour. For example, 125000 ms gives 2
        // minutes and 125 - 120 = 5 seconds, shown as "02:05". 3725000 ms also shows "02:05",
        // because the hour is not shown.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeDuration)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDuration)),
                TimeUnit.MILLISECONDS.toSeconds(timeDuration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeDuration)));
    }

    @Override
    public int getItemCount() {
        return mediaGalleryData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.mediaSelectedIv)
        RelativeLayout isSelectedIv;

        @Bind(R.id.itemImage)
        ImageView mediaIv;

        @Bind(R.id.mRLVideoView)
        RelativeLayout mRlVideoView;

        @Bind(R.id.mTvVideoDuration)
        CustomTextView mTvVideoDuration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // A click sends code 1 and a long click code 2, each after the toggle. The long click
            // returns true, so it does not also fire a click.
            itemView.setOnClickListener(view -> {

                MediaModel mediaModelData = setMediaModelData();

                listener.onMediaClickListener(1, mediaModelData);

            });

            itemView.setOnLongClickListener(view -> {

                MediaModel mediaModel = setMediaModelData();

                listener.onMediaClickListener(2, mediaModel);

                return true;
            });

        }

        /**
         * @return the model at the clicked position with its selection toggled
         */
        @NonNull
        private MediaModel setMediaModelData() {
            // The position is read at click time, so it reflects the current layout. The flag is
            // toggled here, before the listener sees the model.
            MediaModel mediaModelData = mediaGalleryData.get(getLayoutPosition());

            mediaModelData.setMediaPos(getLayoutPosition());

            if (mediaModelData.isSelected())
                mediaModelData.setSelected(false);
            else
                mediaModelData.setSelected(true);

            mediaModelData.setParentPos(parentPos);

            return mediaModelData;
        }


    }

}
