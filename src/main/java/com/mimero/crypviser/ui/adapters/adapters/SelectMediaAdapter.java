/*
 * Shows media folders as rows with a thumbnail, folder name and count, taken from the MediaModel
 * list given to the constructor. A tap on a row reports its position to the listener with action
 * code 1. The adapter keeps no selection state of its own.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.ThumbnailLoader;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;

import java.util.List;

public  class SelectMediaAdapter extends RecyclerView.Adapter<SelectMediaAdapter.ViewHolder> {

    private List<MediaModel> chatList;
    private Context _context;
    private OnCustomItemClickListener listener;
    private ThumbnailLoader thumbnailLoader = null;

    public SelectMediaAdapter(List<MediaModel> chatList, Context context, OnCustomItemClickListener customItemClickListener, ThumbnailLoader thumbnailLoader) {
        this.chatList = chatList;
        this._context = context;
        this.listener = customItemClickListener;
        this.thumbnailLoader = thumbnailLoader;
    }

    @Override
    public SelectMediaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_media_row, parent, false);
        return new SelectMediaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectMediaAdapter.ViewHolder holder, int position) {
        MediaModel data = chatList.get(position);
        holder.mTvName.setText(data.getFolderName());
        holder.mTvCount.setText(data.getMediaCount());
        // The thumbnail is loaded through the shared loader from the media id and thumbnail type,
        // directly into the row's image view.
        thumbnailLoader.loadThumbnail(holder.mIvItem, data.getMediaID(), data.getThumbnailType(), null, false);
        // The listener gets the position captured at this bind, not a position looked up at tap
        // time.
        holder.mLlMain.setOnClickListener(view -> listener.onItemClickListener(position, 1));
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.mIvItem)
        ImageView mIvItem;
        @Bind(R.id.mTvName)
        CustomTextView mTvName;
        @Bind(R.id.mTvCount)
        CustomTextView mTvCount;
        @Bind(R.id.mLlMain)
        LinearLayout mLlMain;
        public ViewHolder(View itemView) {
            // The annotated fields are filled here, so they are unset until this call returns.
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

}
