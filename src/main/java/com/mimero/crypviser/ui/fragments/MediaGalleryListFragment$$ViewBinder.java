/*
 * Wires five views of the gallery fragment's layout into its package-visible fields and releases
 * them again. bind looks up each view by resource id as a required view and casts it to the
 * field's type, passing a field description for failure messages. unbind sets the same five fields
 * back to null, so the fragment holds no views once its view is gone.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class MediaGalleryListFragment$$ViewBinder<T extends MediaGalleryListFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Ids and field names do not match one to one: mediaGalleyList feeds mediaGalleryRv, mIvDetail
     * feeds mIvDetailView and mIvTile feeds mIvTileView.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mediaGalleyList, "field 'mediaGalleryRv'");
        target.mediaGalleryRv = (RecyclerView) finder.castView(view, R.id.mediaGalleyList, "field 'mediaGalleryRv'");
        view = finder.findRequiredView(source, R.id.mRgDetailTile, "field 'mRgDetailTile'");
        target.mRgDetailTile = (RadioGroup) finder.castView(view, R.id.mRgDetailTile, "field 'mRgDetailTile'");
        view = finder.findRequiredView(source, R.id.mIvDetail, "field 'mIvDetailView'");
        target.mIvDetailView = (RadioButton) finder.castView(view, R.id.mIvDetail, "field 'mIvDetailView'");
        view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend'");
        target.btnSend = (ImageView) finder.castView(view, R.id.btnSend, "field 'btnSend'");
        view = finder.findRequiredView(source, R.id.mIvTile, "field 'mIvTileView'");
        target.mIvTileView = (RadioButton) finder.castView(view, R.id.mIvTile, "field 'mIvTileView'");
    }

    @Override
    public void unbind(T target) {
        target.mediaGalleryRv = null;
        target.mRgDetailTile = null;
        target.mIvDetailView = null;
        target.btnSend = null;
        target.mIvTileView = null;
    }
}
