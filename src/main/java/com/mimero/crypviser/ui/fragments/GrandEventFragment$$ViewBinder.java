/*
 * Copies eight views of the lottery screen into the fragment's fields and attaches debounced click
 * handlers to four views. The click view goes to open, close to close, btnBuy to btnBuy and
 * btnReadMore to btnReadMore. Only click is both a field and a handler target; close, btnBuy and
 * btnReadMore are looked up just to receive listeners and have no fields. unbind clears the eight
 * fields and leaves the listeners on the views.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class GrandEventFragment$$ViewBinder<T extends GrandEventFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = finder.castView(view, R.id.code, "field 'code'");
    view = finder.findRequiredView(source, R.id.buy_content, "field 'buy_content'");
    target.buy_content = finder.castView(view, R.id.buy_content, "field 'buy_content'");
    view = finder.findRequiredView(source, R.id.grand_text, "field 'grand_text'");
    target.grand_text = finder.castView(view, R.id.grand_text, "field 'grand_text'");
    view = finder.findRequiredView(source, R.id.lottery_code_0, "field 'lottery_code_0'");
    target.lottery_code_0 = finder.castView(view, R.id.lottery_code_0, "field 'lottery_code_0'");
    view = finder.findRequiredView(source, R.id.lottery_code_1, "field 'lottery_code_1'");
    target.lottery_code_1 = finder.castView(view, R.id.lottery_code_1, "field 'lottery_code_1'");
    view = finder.findRequiredView(source, R.id.lottery_code_2, "field 'lottery_code_2'");
    target.lottery_code_2 = finder.castView(view, R.id.lottery_code_2, "field 'lottery_code_2'");
    view = finder.findRequiredView(source, R.id.lottery_code_3, "field 'lottery_code_3'");
    target.lottery_code_3 = finder.castView(view, R.id.lottery_code_3, "field 'lottery_code_3'");
    // The description names both the field and the method, so a missing view is reported against
    // both.
    view = finder.findRequiredView(source, R.id.click, "field 'click' and method 'open'");
    target.click = finder.castView(view, R.id.click, "field 'click'");
    // The debouncing listener suppresses rapid repeat taps, so one burst opens the browser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.open();
      }
    });
    // These three ids are required even though no field keeps them; a layout without them fails at
    // bind time.
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.btnBuy, "method 'btnBuy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnBuy();
      }
    });
    view = finder.findRequiredView(source, R.id.btnReadMore, "method 'btnReadMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnReadMore();
      }
    });
  }

  /**
   * GrandEventFragment reaches this through ButterKnife.unbind in onDestroyView. Afterwards any
   * access to these fields throws until the view is bound again.
   */
  @Override public void unbind(T target) {
    target.code = null;
    target.buy_content = null;
    target.grand_text = null;
    target.lottery_code_0 = null;
    target.lottery_code_1 = null;
    target.lottery_code_2 = null;
    target.lottery_code_3 = null;
    target.click = null;
  }
}
