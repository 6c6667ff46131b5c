/*
 * Connects AboutFragment's fields and click handlers to the views in its inflated layout, and
 * clears those fields again on unbind. bind looks up each id in source through the Finder. It
 * stores the five views the fragment keeps as fields and routes clicks on all nine views to
 * handleClick, back, TermsConditionClick or mTvPrivacyClick. The views used only for clicks
 * (mBack, the terms and privacy texts, mIvMidium, mIvWeibo) get no field, so unbind has nothing of
 * theirs to reset.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class AboutFragment$$ViewBinder<T extends com.mimero.crypviser.ui.settings.AboutFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws for any id absent from the layout, and the description string names
   * the field or method in that error. castView converts the view to the field's declared type.
   * The one local view is reused for every lookup, so each listener is attached before the next
   * lookup replaces it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mTvVersion, "field 'mTextVersion'");
    target.mTextVersion = finder.castView(view, R.id.mTvVersion, "field 'mTextVersion'");
    view = finder.findRequiredView(source, R.id.mTvUrl, "field 'mTextUrl' and method 'handleClick'");
    target.mTextUrl = finder.castView(view, R.id.mTvUrl, "field 'mTextUrl'");
    // DebouncingOnClickListener ignores further clicks until the previous one has been handled, so
    // a quick double tap does not start two intents.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mIvFacebook, "field 'mIvFacebook' and method 'handleClick'");
    target.mIvFacebook = finder.castView(view, R.id.mIvFacebook, "field 'mIvFacebook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mIvTwitter, "field 'mIvTwitter' and method 'handleClick'");
    target.mIvTwitter = finder.castView(view, R.id.mIvTwitter, "field 'mIvTwitter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mIvYoutube, "field 'mIvYoutube' and method 'handleClick'");
    target.mIvYoutube = finder.castView(view, R.id.mIvYoutube, "field 'mIvYoutube'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    // mBack, mTvTermsCondition and mTvPrivacy are looked up only to attach listeners. Their
    // handlers take no View argument, so the clicked view is dropped.
    view = finder.findRequiredView(source, R.id.mBack, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.mTvTermsCondition, "method 'TermsConditionClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.TermsConditionClick();
      }
    });
    view = finder.findRequiredView(source, R.id.mTvPrivacy, "method 'mTvPrivacyClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.mTvPrivacyClick();
      }
    });
    // mIvMidium and mIvWeibo share handleClick with the field views above, and handleClick tells
    // them apart by view id.
    view = finder.findRequiredView(source, R.id.mIvMidium, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mIvWeibo, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
  }

  /**
   * Only the five stored references are nulled; the listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mTextVersion = null;
    target.mTextUrl = null;
    target.mIvFacebook = null;
    target.mIvTwitter = null;
    target.mIvYoutube = null;
  }
}
