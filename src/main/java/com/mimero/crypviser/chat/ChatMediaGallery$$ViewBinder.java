/*
 * Looks up the gallery fragment's pager and empty-message views by id, failing if either is absent
 * from the layout. On unbind it clears both references so the fragment holds no views after they
 * are gone.
 */
package com.mimero.crypviser.chat;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatMediaGallery$$ViewBinder<T extends ChatMediaGallery> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    // castView gives the found view the field's type, and the quoted string names the field in any
    // error message.
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'tv_empty_message'");
    target.tv_empty_message = finder.castView(view, R.id.tv_empty_message, "field 'tv_empty_message'");
  }

  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.tv_empty_message = null;
  }
}
