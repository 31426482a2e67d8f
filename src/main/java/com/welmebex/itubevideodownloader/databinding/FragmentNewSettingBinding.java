/*
 * Inflates the settings layout and looks up its update button and settings grid by id, failing
 * fast with the name of the first id not found. inflate always inflates detached, attaches by hand
 * when asked, then hands the view to bind, which holds the lookup logic.
 */
package com.welmebex.itubevideodownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.google.android.material.button.MaterialButton;
import com.welmebex.itubevideodownloader.ExpandableHeightGridView;

/**
 * Binding for the settings fragment layout: the settings grid and the version/update button.
 */
public final class FragmentNewSettingBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnUpdateApp;

  @NonNull
  public final ExpandableHeightGridView gridSetting;

  private FragmentNewSettingBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnUpdateApp, @NonNull ExpandableHeightGridView gridSetting) {
    this.rootView = rootView;
    this.btnUpdateApp = btnUpdateApp;
    this.gridSetting = gridSetting;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the layout's own root. When attachToParent
    // is true, parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.fragment_new_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSettingBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still naming the view that was not
    // found, so the exception below reports that one.
    missingId: {
      id = R.id.btn_update_app;
      MaterialButton btnUpdateApp = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdateApp == null) {
        break missingId;
      }

      id = R.id.grid_setting;
      ExpandableHeightGridView gridSetting = ViewBindings.findChildViewById(rootView, id);
      if (gridSetting == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ScrollView; any other root throws
      // ClassCastException.
      return new FragmentNewSettingBinding((ScrollView) rootView, btnUpdateApp, gridSetting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
