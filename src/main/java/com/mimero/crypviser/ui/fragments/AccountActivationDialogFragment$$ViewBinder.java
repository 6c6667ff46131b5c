/*
 * Copies views from the fragment's layout into its fields and wires the free-month button; this is
 * ButterKnife's binder for AccountActivationDialogFragment. bind looks up each id with
 * findOptionalView, so a view missing from the layout leaves its field null instead of throwing.
 * unbind clears the same fields again. The fragment calls ButterKnife.bind in onCreateView and
 * relies on these fields being set before its own setup code reads them.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class AccountActivationDialogFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.AccountActivationDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is optional, so no description is passed, and castView converts the found view,
    // or null, to the field's declared type.
    view = finder.findOptionalView(source, R.id.activation_account_id, null);
    target.activation_account_id = finder.castView(view, R.id.activation_account_id, "field 'activation_account_id'");
    view = finder.findOptionalView(source, R.id.btnFreeMonth, null);
    target.btnFreeMonth = finder.castView(view, R.id.btnFreeMonth, "field 'btnFreeMonth'");
    // The click handler is only attached when the button exists. DebouncingOnClickListener drops
    // clicks that follow an accepted one too quickly, so a rapid double tap triggers
    // startActivationBtn once.
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(View clicked) {
            target.startActivationBtn();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.information_crypviser_id, null);
    target.information_crypviser = finder.castView(view, R.id.information_crypviser_id, "field 'information_crypviser'");
    view = finder.findOptionalView(source, R.id.information_crypviser_title, null);
    target.information_crypviser_title = finder.castView(view, R.id.information_crypviser_title, "field 'information_crypviser_title'");
    view = finder.findOptionalView(source, R.id.information_crypviser_skip, null);
    target.information_crypviser_skip = finder.castView(view, R.id.information_crypviser_skip, "field 'information_crypviser_skip'");
    view = finder.findOptionalView(source, R.id.information_crypviser_img, null);
    target.information_crypviser_img = finder.castView(view, R.id.information_crypviser_img, "field 'information_crypviser_img'");
    view = finder.findOptionalView(source, R.id.information_crypviser_caption, null);
    target.information_crypviser_caption = finder.castView(view, R.id.information_crypviser_caption, "field 'information_crypviser_caption'");
    view = finder.findOptionalView(source, R.id.information_crypviser_text, null);
    target.information_crypviser_text = finder.castView(view, R.id.information_crypviser_text, "field 'information_crypviser_text'");
    view = finder.findOptionalView(source, R.id.information_crypviser_next, null);
    target.information_crypviser_next = finder.castView(view, R.id.information_crypviser_next, "field 'information_crypviser_next'");
    // The three indicator dots become one array in page order, with index 0 for the first page.
    // The fragment's page-switching code indexes it directly by position.
    target.information_crypviser_indicators2 = ButterKnife.Finder.arrayOf(
        (View) finder.findOptionalView(source, R.id.information_crypviser_indicator1, "field 'information_crypviser_indicators2'"), 
        (View) finder.findOptionalView(source, R.id.information_crypviser_indicator2, "field 'information_crypviser_indicators2'"), 
        (View) finder.findOptionalView(source, R.id.information_crypviser_indicator3, "field 'information_crypviser_indicators2'")
    );
  }

  /**
   * Drops every reference set in bind, including the indicator array, so the fragment no longer
   * holds views from a layout that has been torn down.
   */
  @Override public void unbind(T target) {
    target.activation_account_id = null;
    target.btnFreeMonth = null;
    target.information_crypviser = null;
    target.information_crypviser_title = null;
    target.information_crypviser_skip = null;
    target.information_crypviser_img = null;
    target.information_crypviser_caption = null;
    target.information_crypviser_text = null;
    target.information_crypviser_next = null;
    target.information_crypviser_indicators2 = null;
  }
}
