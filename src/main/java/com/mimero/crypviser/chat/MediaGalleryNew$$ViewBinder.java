/*
 * Binds MediaGalleryNew's mContainer field to the settingsContainer view through ButterKnife,
 * failing if the id is missing, and clears it again in unbind.
 */
package com.mimero.crypviser.chat;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class MediaGalleryNew$$ViewBinder<T extends MediaGalleryNew> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.settingsContainer, "field 'mContainer'");
        target.mContainer = (FrameLayout) finder.castView(view, R.id.settingsContainer, "field 'mContainer'");
    }

    @Override
    public void unbind(T target) {
        target.mContainer = null;
    }
}
