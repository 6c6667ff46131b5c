/*
 * Connects ChatSharedLocation to its layout through ButterKnife: the back icon is stored in
 * mIvBack, and the navigation icon gets a debounced click listener that calls
 * openMapForNavigation. unbind clears only mIvBack; the click listener stays on the view.
 */
package com.mimero.crypviser.chat;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ChatSharedLocation$$ViewBinder<T extends ChatSharedLocation> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.mIvBack, "field 'mIvBack'");
        target.mIvBack = (ImageView) finder.castView(view, R.id.mIvBack, "field 'mIvBack'");
        view = finder.findRequiredView(source, R.id.mIVNavigation, "method 'openMapForNavigation'");
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a burst of
        // taps does not start navigation repeatedly.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.openMapForNavigation();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mIvBack = null;
    }
}
