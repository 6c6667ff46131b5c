/*
 * Connects ChatSelectFileFragment's list, send-icon and empty-message fields to views in an
 * inflated layout using ButterKnife's finder. bind must run before the fragment touches those
 * fields, and unbind clears the same three so the fragment no longer refers to them.
 */
package com.mimero.crypviser.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatSelectFileFragment$$ViewBinder<T extends ChatSelectFileFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup passes a field description that ButterKnife puts in its error when the id is
        // missing or the view has another type.
        view = finder.findRequiredView(source, R.id.rv_file_list, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.rv_file_list, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.mIvSend, "field 'mIvSend'");
        target.mIvSend = (ImageView) finder.castView(view, R.id.mIvSend, "field 'mIvSend'");
        view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'tv_empty_message'");
        target.tv_empty_message = (TextView) finder.castView(view, R.id.tv_empty_message, "field 'tv_empty_message'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mIvSend = null;
        target.tv_empty_message = null;
    }
}
