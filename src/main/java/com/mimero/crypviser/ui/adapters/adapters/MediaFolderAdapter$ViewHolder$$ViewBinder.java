/*
 * Binds the six view fields of a MediaFolderAdapter folder row and clears them again. Each field
 * is found by resource id in the source, and every field except the separator is cast to its
 * declared type. unbind nulls all six fields, so the holder drops its views.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class MediaFolderAdapter$ViewHolder$$ViewBinder<T extends MediaFolderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T holder, Object source) {
        holder.folderTitle = finder.castView(finder.findRequiredView(source, R.id.itemTitle, "field 'folderTitle'"), R.id.itemTitle, "field 'folderTitle'");
        holder.mediaRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recycler_view_list, "field 'mediaRecyclerView'"), R.id.recycler_view_list, "field 'mediaRecyclerView'");
        holder.mFolderMediaCount = finder.castView(finder.findRequiredView(source, R.id.itemCount, "field 'mFolderMediaCount'"), R.id.itemCount, "field 'mFolderMediaCount'");
        holder.folderMediaIv = finder.castView(finder.findRequiredView(source, R.id.folderMediaIv, "field 'folderMediaIv'"), R.id.folderMediaIv, "field 'folderMediaIv'");
        // The separator is stored as a plain View, so it is only looked up, with no cast.
        holder.mIvSeparator = finder.findRequiredView(source, R.id.mSeperatorView, "field 'mIvSeparator'");
        holder.mLlFolder = finder.castView(finder.findRequiredView(source, R.id.mLlFolder, "field 'mLlFolder'"), R.id.mLlFolder, "field 'mLlFolder'");
    }

    @Override
    public void unbind(T holder) {
        // Nulls the same six fields that bind sets.
        holder.folderTitle = null;
        holder.mediaRecyclerView = null;
        holder.mFolderMediaCount = null;
        holder.folderMediaIv = null;
        holder.mIvSeparator = null;
        holder.mLlFolder = null;
    }
}
