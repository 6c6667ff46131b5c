/*
 * Connects the data usage layout's views to the fragment. Four labels are stored as fields. Four
 * toggles are stored as fields and given a checked-change listener that calls the matching handler
 * on the fragment. The handlers take no arguments, so the new checked state is dropped here and
 * each handler reads it back from its own toggle field. unbind nulls all eight fields.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class DataUsageSettingsFragment$$ViewBinder<T extends com.mimero.crypviser.ui.settings.DataUsageSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout, and castView throws if the view
    // does not fit the field's declared type; both messages name the field.
    target.picWifiText = finder.castView(finder.findRequiredView(source, R.id.picWifiText, "field 'picWifiText'"), R.id.picWifiText, "field 'picWifiText'");
    target.videoWifiText = finder.castView(finder.findRequiredView(source, R.id.videoWifiText, "field 'videoWifiText'"), R.id.videoWifiText, "field 'videoWifiText'");
    target.fileWifiText = finder.castView(finder.findRequiredView(source, R.id.fileWifiText, "field 'fileWifiText'"), R.id.fileWifiText, "field 'fileWifiText'");
    target.manualDownloadText = finder.castView(finder.findRequiredView(source, R.id.manualDownloadText, "field 'manualDownloadText'"), R.id.manualDownloadText, "field 'manualDownloadText'");
    // The view is cast to CompoundButton to reach setOnCheckedChangeListener; the bound field is a
    // ToggleButton, which extends CompoundButton.
    view = finder.findRequiredView(source, R.id.picWifi, "field 'picWifi' and method 'handlePictureWifiToggle'");
    target.picWifi = finder.castView(view, R.id.picWifi, "field 'picWifi'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The listener fires on every change of checked state, including changes made from code
        // with setChecked, so the fragment's own resets also run these handlers.
        target.handlePictureWifiToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.videoWifi, "field 'videoWifi' and method 'handleVideoWifiToggle'");
    target.videoWifi = finder.castView(view, R.id.videoWifi, "field 'videoWifi'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.handleVideoWifiToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.fileWifi, "field 'fileWifi' and method 'handleFileWifiToggle'");
    target.fileWifi = finder.castView(view, R.id.fileWifi, "field 'fileWifi'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.handleFileWifiToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.manualDownload, "field 'manualDownload' and method 'handleManualDownloadToggle'");
    target.manualDownload = finder.castView(view, R.id.manualDownload, "field 'manualDownload'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.handleManualDownloadToggle();
      }
    });
  }

  /**
   * Clears every field set in bind; the checked-change listeners stay attached to the toggles.
   */
  @Override
  public void unbind(T target) {
    target.picWifiText = null;
    target.videoWifiText = null;
    target.fileWifiText = null;
    target.manualDownloadText = null;
    target.picWifi = null;
    target.videoWifi = null;
    target.fileWifi = null;
    target.manualDownload = null;
  }
}
