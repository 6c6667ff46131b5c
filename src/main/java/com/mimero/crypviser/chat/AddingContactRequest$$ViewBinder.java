/*
 * Connects the views of AddingContactRequest's layout to its fields and its search and done
 * buttons to its handlers, and clears those fields on unbind. bind looks up each view by id in
 * source through the finder, casts it to the field's type and assigns it. The search button's view
 * serves as both a field and a click target, while the done button only gets a listener.
 */
package com.mimero.crypviser.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextInputEditText;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.framework.widgets.RoundedImageView;

public class AddingContactRequest$$ViewBinder<T extends AddingContactRequest> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the field when the id is absent from source,
        // so every view listed here must exist in the layout passed to bind.
        view = finder.findRequiredView(source, R.id.mTvUserAccountName, "field 'mTvUserAccountName'");
        target.mTvUserAccountName = (CustomTextInputEditText) finder.castView(view, R.id.mTvUserAccountName, "field 'mTvUserAccountName'");
        view = finder.findRequiredView(source, R.id.btn_search, "field 'mBtnSearch' and method 'handleSearchButton'");
        target.mBtnSearch = (ImageButton) finder.castView(view, R.id.btn_search, "field 'mBtnSearch'");
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself on the
        // main thread, so rapid repeated taps produce a single handleSearchButton call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleSearchButton();
            }
        });
        // Fields without listeners are found, cast and assigned in one expression; the cast fails
        // if the view at that id has a different class from the field.
        target.mRvIngoingRequest = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_incoming_chat_request_list, "field 'mRvIngoingRequest'"), R.id.rv_incoming_chat_request_list, "field 'mRvIngoingRequest'");
        target.mRvOutgoingRequest = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rv_sent_chat_request_list, "field 'mRvOutgoingRequest'"), R.id.rv_sent_chat_request_list, "field 'mRvOutgoingRequest'");
        target.tv_empty_incoming_chat = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_empty_incoming_chat, "field 'tv_empty_incoming_chat'"), R.id.tv_empty_incoming_chat, "field 'tv_empty_incoming_chat'");
        target.tv_empty_outgoing_chat = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_empty_outgoing_chat, "field 'tv_empty_outgoing_chat'"), R.id.tv_empty_outgoing_chat, "field 'tv_empty_outgoing_chat'");
        target.mRlUserInfo = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.mRlUserInfo, "field 'mRlUserInfo'"), R.id.mRlUserInfo, "field 'mRlUserInfo'");
        target.tvContactName = (CustomTextView) finder.castView((View) finder.findRequiredView(source, R.id.tvContactName, "field 'tvContactName'"), R.id.tvContactName, "field 'tvContactName'");
        target.ivAvatar = (RoundedImageView) finder.castView((View) finder.findRequiredView(source, R.id.requesteduser_imageview, "field 'ivAvatar'"), R.id.requesteduser_imageview, "field 'ivAvatar'");
        // btn_done has no field, so only its listener is attached and unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.btn_done, "method 'handleDoneButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleDoneButton();
            }
        });
    }

    /**
     * Nulls every field bind assigned so the target stops referencing its views; the click
     * listeners set in bind stay on the views.
     */
    @Override
    public void unbind(T target) {
        target.mTvUserAccountName = null;
        target.mBtnSearch = null;
        target.mRvIngoingRequest = null;
        target.mRvOutgoingRequest = null;
        target.tv_empty_incoming_chat = null;
        target.tv_empty_outgoing_chat = null;
        target.mRlUserInfo = null;
        target.tvContactName = null;
        target.ivAvatar = null;
    }
}
