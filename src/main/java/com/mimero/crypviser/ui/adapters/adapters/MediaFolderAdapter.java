/*
 * Lists media folders, each row showing a title, a count and a horizontal strip driven by the
 * child adapter at the same index in dataAdaptersLists. The adapter also owns selection across
 * folders. selectMedia adds or removes a model according to its own selected flag, keyed by media
 * path so a path already held is not added again, and asks the owning child adapter to redraw that
 * item. clearSelectedMessage unselects everything and redraws the affected items.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.data.MediaGalleryModel;
import com.mimero.crypviser.model.MediaModel;
import com.mimero.crypviser.ui.adapters.MediaDataAdapter;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaFolderAdapter extends RecyclerView.Adapter<MediaFolderAdapter.ViewHolder> {

    private Context mContext;
    private List<MediaGalleryModel> mediaGalleryInfoList;
    /**
     * Indexed like mediaGalleryInfoList: element i feeds row i's strip, and a model's parent
     * position picks the adapter that shows it.
     */
    private MediaDataAdapter[] dataAdaptersLists;
    private OnCustomItemClickListener itemClickListener;
    /**
     * Selected models in selection order; filePathMap holds the same models keyed by media path to
     * detect duplicates.
     */
    private ArrayList<MediaModel> listSelectedMedia = new ArrayList<>();
    private HashMap<String, MediaModel> filePathMap = new HashMap<>();
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.itemTitle)
        CustomTextView folderTitle;
        @Bind(R.id.itemCount)
        CustomTextView mFolderMediaCount;
        @Bind(R.id.recycler_view_list)
        RecyclerView mediaRecyclerView;
        @Bind(R.id.folderMediaIv)
        ImageView folderMediaIv;
        @Bind(R.id.mSeperatorView)
        View mIvSeparator;
        @Bind(R.id.mLlFolder)
        LinearLayout mLlFolder;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            folderMediaIv.setOnClickListener(v -> {
                int position = getLayoutPosition();
                // Reports the tapped folder row with action code 1.
                itemClickListener.onItemClickListener(position, 1);
            });
        }
    }

    public MediaFolderAdapter(Context context, List<MediaGalleryModel> mediaGalleryInfoList, OnCustomItemClickListener itemClickListener, MediaDataAdapter[] dataAdaptersLists) {
        this.mContext = context;
        this.mediaGalleryInfoList = mediaGalleryInfoList;
        this.dataAdaptersLists = dataAdaptersLists;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public MediaFolderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.media_gallery_folder_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaFolderAdapter.ViewHolder holder, int position) {
        MediaGalleryModel mediaGalleryModel = mediaGalleryInfoList.get(position);
        holder.folderTitle.setText(mediaGalleryModel.getHeaderTitle());
        // The All Videos row hides its folder header and separator when its section has no items;
        // every other row shows both.
        if(mediaGalleryModel.getHeaderTitle().equals("All Videos")){
            if(mediaGalleryModel.getAllItemsInSection().size()>0){
                holder.mIvSeparator.setVisibility(View.VISIBLE);
                holder.mLlFolder.setVisibility(View.VISIBLE);
            }else{
                holder.mLlFolder.setVisibility(View.GONE);
                holder.mIvSeparator.setVisibility(View.GONE);
            }
        }else{
            holder.mIvSeparator.setVisibility(View.VISIBLE);
            holder.mLlFolder.setVisibility(View.VISIBLE);
        }
        holder.mFolderMediaCount.setText(""+mediaGalleryModel.getMediaCount());
        // Each bind gives the strip a new horizontal layout manager and the child adapter at this
        // position.
        holder.mediaRecyclerView.setHasFixedSize(true);
        holder.mediaRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.mediaRecyclerView.setAdapter(dataAdaptersLists[position]);
    }

    /**
     * Callers set the model's selected flag before calling. The return value is the number of
     * selected models afterwards.
     */
    public int selectMedia(MediaModel mediaModel){
        int mediaPos = mediaModel.getMediaPos();
        if(!mediaModel.isSelected()){
            mediaModel.setSelected(false);
            if(filePathMap.containsKey(mediaModel.getMediaPath())){
                filePathMap.remove(mediaModel.getMediaPath());
            }
            listSelectedMedia.remove(mediaModel);
        }else{
            // A model whose path is already in the map is turned back to unselected and a toast is
            // shown. The count is returned unchanged, and no redraw happens.
            if(filePathMap.containsKey(mediaModel.getMediaPath())){
                mediaModel.setSelected(false);
                Toast.makeText(mContext, R.string.media_file_already_selected, Toast.LENGTH_SHORT).show();
                return listSelectedMedia.size();
            }
            filePathMap.put(mediaModel.getMediaPath(), mediaModel);
            listSelectedMedia.add(mediaModel);
        }
        // A media position of -1 means the item has no row to redraw. Otherwise parentPos picks
        // the child adapter and mediaPos the item within it.
        if(-1!=mediaPos){
            int parentPos = mediaModel.getParentPos();
            MediaDataAdapter dataAdapter = dataAdaptersLists[parentPos];
            dataAdapter.notifyItemChanged(mediaPos);
        }
        return listSelectedMedia.size();
    }

    public void clearSelectedMessage(){
        for(int i=0; i<listSelectedMedia.size(); i++){
            MediaModel mediaModel = listSelectedMedia.get(i);
            int parentPos = mediaModel.getParentPos();
            // Flags are cleared before each redraw so every child row binds as unselected; both
            // collections are emptied only after the loop.
            mediaModel.setSelected(false);
            if(-1!=mediaModel.getMediaPos()){
                MediaDataAdapter dataAdapter = dataAdaptersLists[parentPos];
                dataAdapter.notifyItemChanged(mediaModel.getMediaPos());
            }
        }
        listSelectedMedia.clear();
        filePathMap.clear();
    }

    public void setDataAdaptersLists(MediaDataAdapter[] dataAdaptersLists) {
        this.dataAdaptersLists = dataAdaptersLists;
    }

    public ArrayList<MediaModel> getListSelectedMedia() {
        // Returns the live list rather than a copy, so callers see later changes.
        return listSelectedMedia;
    }

    @Override
    public int getItemCount() {
        // The loader fills the shared list on its own thread before the fragment hands over the
        // matching adapters, so only rows that have an adapter are shown.
        return Math.min(mediaGalleryInfoList.size(), dataAdaptersLists.length);
    }
}
