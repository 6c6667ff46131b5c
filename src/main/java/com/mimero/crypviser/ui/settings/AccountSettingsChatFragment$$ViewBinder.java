/*
 * Binds AccountSettingsChatFragment's eight fields to the views in its layout and nulls them on
 * unbind. The send toggle gets a checked-change listener that calls handleChangeAvtarToggle. The
 * background, font spinner and chat history texts get debounced click listeners that call
 * handleClick. The font container and the three font size texts are bound as fields with no
 * listener.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class AccountSettingsChatFragment$$ViewBinder<T extends com.mimero.crypviser.ui.settings.AccountSettingsChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the layout, and the string names the
    // field and method in that error.
    view = finder.findRequiredView(source, R.id.mToggleSend, "field 'mToggleSend' and method 'handleChangeAvtarToggle'");
    target.mToggleSend = finder.castView(view, R.id.mToggleSend, "field 'mToggleSend'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // isChecked is ignored. The handler reads mToggleSend, which is assigned just above, so
        // that assignment must happen before any check change.
        @Override public void onCheckedChanged(
          CompoundButton button,
          boolean isChecked
        ) {
          target.handleChangeAvtarToggle();
        }
      });
    view = finder.findRequiredView(source, R.id.mTvBackground, "field 'mTvBackground' and method 'handleClick'");
    target.mTvBackground = finder.castView(view, R.id.mTvBackground, "field 'mTvBackground'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mLlFontTypes, "field 'mLlFontTypes'");
    target.mLlFontTypes = finder.castView(view, R.id.mLlFontTypes, "field 'mLlFontTypes'");
    // The small, medium and large font texts get no listeners here, so tapping them reaches none
    // of the fragment's handlers.
    view = finder.findRequiredView(source, R.id.mTvFontSmall, "field 'mTvFontSmall'");
    target.mTvFontSmall = finder.castView(view, R.id.mTvFontSmall, "field 'mTvFontSmall'");
    view = finder.findRequiredView(source, R.id.mTvFontMedium, "field 'mTvFontMedium'");
    target.mTvFontMedium = finder.castView(view, R.id.mTvFontMedium, "field 'mTvFontMedium'");
    view = finder.findRequiredView(source, R.id.mTvFontSpinner, "field 'mTvFontSpinner' and method 'handleClick'");
    target.mTvFontSpinner = finder.castView(view, R.id.mTvFontSpinner, "field 'mTvFontSpinner'");
    // Uses the same debounced handler as mTvBackground; handleClick tells the three views apart by
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvFontLarge, "field 'mTvFontLarge'");
    target.mTvFontLarge = finder.castView(view, R.id.mTvFontLarge, "field 'mTvFontLarge'");
    view = finder.findRequiredView(source, R.id.mTvChatHistory, "field 'mTvChatHistory' and method 'handleClick'");
    target.mTvChatHistory = finder.castView(view, R.id.mTvChatHistory, "field 'mTvChatHistory'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
  }

  /**
   * Clears every reference bind stored; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mToggleSend = null;
    target.mTvBackground = null;
    target.mLlFontTypes = null;
    target.mTvFontSmall = null;
    target.mTvFontMedium = null;
    target.mTvFontSpinner = null;
    target.mTvFontLarge = null;
    target.mTvChatHistory = null;
  }
}
