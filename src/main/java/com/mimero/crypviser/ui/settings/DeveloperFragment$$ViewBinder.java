/*
 * Connects the developer screen's views to the fragment. Three text labels are looked up as
 * required views and stored in fields. A click on the QR button calls the fragment's no-argument
 * handleClick through a debouncing listener. unbind nulls the three labels; the button is never
 * stored.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class DeveloperFragment$$ViewBinder<T extends com.mimero.crypviser.ui.settings.DeveloperFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mTvGitBranch = finder.castView(finder.findRequiredView(source, R.id.mTvGitBranch, "field 'mTvGitBranch'"), R.id.mTvGitBranch, "field 'mTvGitBranch'");
    target.mTvGitRevision = finder.castView(finder.findRequiredView(source, R.id.mTvGitRevision, "field 'mTvGitRevision'"), R.id.mTvGitRevision, "field 'mTvGitRevision'");
    target.mTvBuildTime = finder.castView(finder.findRequiredView(source, R.id.mTvBuildTime, "field 'mTvBuildTime'"), R.id.mTvBuildTime, "field 'mTvBuildTime'");
    view = finder.findRequiredView(source, R.id.btnQRGenerate, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTvGitBranch = null;
    target.mTvGitRevision = null;
    target.mTvBuildTime = null;
  }
}
