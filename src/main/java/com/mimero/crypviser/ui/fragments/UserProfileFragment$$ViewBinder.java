/*
 * Connects the profile fragment's annotated view fields and click or toggle handlers to the views
 * of an inflated layout, and later clears those fields. bind looks up every id with
 * findOptionalView, so an id absent from the layout gives null instead of failing. castView then
 * casts the result to the field's type, and the quoted field description is passed in for error
 * reporting. Listeners are attached only when the view was found. unbind nulls the fields but
 * leaves the listeners on the views.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class UserProfileFragment$$ViewBinder<T extends UserProfileFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The single local `view` is reused so that a listener can be attached to the same view
        // that was just stored in the field.
        view = (View) finder.findOptionalView(source, R.id.mToggleMute, null);
        target.mToggleMute = (ToggleButton) finder.castView(view, R.id.mToggleMute, "field 'mToggleMute'");
        // handleMute takes no arguments and reads the checked state back from target.mToggleMute,
        // so the field must be assigned before this listener can fire.
        if (view != null) {
            ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    target.handleMute();
                }
            });
        }
        target.currentRingtone = (TextView) finder.castView((View) finder.findOptionalView(source, R.id.currentRingtone, null), R.id.currentRingtone, "field 'currentRingtone'");
        target.mIvEdit = (ImageView) finder.castView((View) finder.findOptionalView(source, R.id.mIvEdit, null), R.id.mIvEdit, "field 'mIvEdit'");
        target.mTvUserAccountName = (EditText) finder.castView((View) finder.findOptionalView(source, R.id.mTvUserAccountName, null), R.id.mTvUserAccountName, "field 'mTvUserAccountName'");
        target.mTvUserExtraInfo = (EditText) finder.castView((View) finder.findOptionalView(source, R.id.mTvUserExtraInfo, null), R.id.mTvUserExtraInfo, "field 'mTvUserExtraInfo'");
        target.mBtnSave = (Button) finder.castView((View) finder.findOptionalView(source, R.id.mBtnSave, null), R.id.mBtnSave, "field 'mBtnSave'");
        target.mFloatingCall = (Button) finder.castView((View) finder.findOptionalView(source, R.id.mFloatingCall, null), R.id.mFloatingCall, "field 'mFloatingCall'");
        target.mFloatingChat = (ImageView) finder.castView((View) finder.findOptionalView(source, R.id.mFloatingChat, null), R.id.mFloatingChat, "field 'mFloatingChat'");
        target.mFloatingVideo = (Button) finder.castView((View) finder.findOptionalView(source, R.id.mFloatingVideo, null), R.id.mFloatingVideo, "field 'mFloatingVideo'");
        target.mFloatingCvn = (Button) finder.castView((View) finder.findOptionalView(source, R.id.mFloatingCvn, null), R.id.mFloatingCvn, "field 'mFloatingCvn'");
        // The id and the field name differ here: the view with id setImagePreview is stored in
        // mSelectBackgroundImagePreview.
        target.mSelectBackgroundImagePreview = (ImageView) finder.castView((View) finder.findOptionalView(source, R.id.setImagePreview, null), R.id.setImagePreview, "field 'mSelectBackgroundImagePreview'");
        view = (View) finder.findOptionalView(source, R.id.avatar, null);
        target.avatar = (ImageView) finder.castView(view, R.id.avatar, "field 'avatar'");
        if (view != null) {
            // ButterKnife's debouncing listener drops a second click that arrives before the first
            // one has been handled, so onUserImageClick does not open the avatar screen twice on a
            // double tap.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.onUserImageClick();
                }
            });
        }
        // The id toolbar_layout is bound as an AppBarLayout, not as a toolbar.
        target.appBarLayout = (AppBarLayout) finder.castView((View) finder.findOptionalView(source, R.id.toolbar_layout, null), R.id.toolbar_layout, "field 'appBarLayout'");
        target.mCollapsingToolbar = (CollapsingToolbarLayout) finder.castView((View) finder.findOptionalView(source, R.id.collapsing_toolbar, null), R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
        target.mCoordinatorLayout = (CoordinatorLayout) finder.castView((View) finder.findOptionalView(source, R.id.coordinator_layout, null), R.id.coordinator_layout, "field 'mCoordinatorLayout'");
        // This view and the next three get only a click handler and no field, so the lookup exists
        // just to attach the listener, and unbind has nothing to clear for them.
        view = (View) finder.findOptionalView(source, R.id.privacy_security_fragment, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.privacy_security();
                }
            });
        }
        view = (View) finder.findOptionalView(source, R.id.setRingtone, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.openChatRingtoneData();
                }
            });
        }
        view = (View) finder.findOptionalView(source, R.id.playRingtone, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.playRingtone();
                }
            });
        }
        view = (View) finder.findOptionalView(source, R.id.setBackgroundLayout, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clicked) {
                    target.openChatBackgroundImageData();
                }
            });
        }
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared; the listeners set in bind stay attached to their views and
        // still hold a reference to target.
        target.mToggleMute = null;
        target.currentRingtone = null;
        target.mIvEdit = null;
        target.mTvUserAccountName = null;
        target.mTvUserExtraInfo = null;
        target.mBtnSave = null;
        target.mFloatingCall = null;
        target.mFloatingChat = null;
        target.mFloatingVideo = null;
        target.mFloatingCvn = null;
        target.mSelectBackgroundImagePreview = null;
        target.avatar = null;
        target.appBarLayout = null;
        target.mCollapsingToolbar = null;
        target.mCoordinatorLayout = null;
    }
}
