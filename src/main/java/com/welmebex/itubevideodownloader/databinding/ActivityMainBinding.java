/*
 * Binds the main screen layout: a bottom grid with home and setting buttons, a separator and a
 * CustomViewPager, all under a RelativeLayout root. bind looks up the required children in a fixed
 * order and stops at the first missing one, so ids after it are never checked. The root also
 * serves as mainLayout, so getRoot and that field reach the same view.
 */
package com.welmebex.itubevideodownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.welmebex.itubevideodownloader.CustomViewPager;

public final class ActivityMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GridLayout bottomLayout;

  @NonNull
  public final ImageButton btnHome;

  @NonNull
  public final ImageButton btnSetting;

  /**
   * Always the same object as rootView, because bind assigns the root here rather than searching
   * for it.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final CustomViewPager pager;

  @NonNull
  public final RelativeLayout separator2;

  private ActivityMainBinding(@NonNull RelativeLayout rootView, @NonNull GridLayout bottomLayout,
      @NonNull ImageButton btnHome, @NonNull ImageButton btnSetting,
      @NonNull RelativeLayout mainLayout, @NonNull CustomViewPager pager,
      @NonNull RelativeLayout separator2) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnHome = btnHome;
    this.btnSetting = btnSetting;
    this.mainLayout = mainLayout;
    this.pager = pager;
    this.separator2 = separator2;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottom_layout;
      // The match is cast to the declared type, so a view with this id but another class throws
      // ClassCastException before the null check.
      GridLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_home;
      ImageButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      ImageButton btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (btnSetting == null) {
        break missingId;
      }

      // No lookup and no id assignment here, because the root is the main layout; id keeps the
      // btn_setting value, and nothing can break out before pager overwrites it.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.pager;
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.separator2;
      RelativeLayout separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      return new ActivityMainBinding((RelativeLayout) rootView, bottomLayout, btnHome, btnSetting,
          mainLayout, pager, separator2);
    }
    // id names the lookup that returned null; getResourceName turns it into the full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
