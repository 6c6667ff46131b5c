/*
 * Binds the wallpaper thumbnail (img_row) and the current-selection marker (current_wallpaper_set)
 * of a background image row to the holder's backgroundImage and selectedImage fields, and clears
 * both on unbind. Both ids must exist in the row layout.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatBackgroundImageSelectAdapter$ViewHolder$$ViewBinder<T extends ChatBackgroundImageSelectAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.backgroundImage = finder.castView(finder.findRequiredView(source, R.id.img_row, "field 'backgroundImage'"), R.id.img_row, "field 'backgroundImage'");
    target.selectedImage = finder.castView(finder.findRequiredView(source, R.id.current_wallpaper_set, "field 'selectedImage'"), R.id.current_wallpaper_set, "field 'selectedImage'");
  }

  @Override public void unbind(T target) {
    target.backgroundImage = null;
    target.selectedImage = null;
  }
}
