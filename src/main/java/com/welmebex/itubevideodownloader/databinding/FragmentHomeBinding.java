/*
 * Binds the home fragment layout, whose root is a ScrollView rather than a RelativeLayout. The
 * fields cover a URL input with paste, download and how-to buttons, a progress bar, a result card,
 * a banner area and two expandable-height list views. inflate builds the tree and bind collects
 * the twelve required children in order. A missing one stops bind with NullPointerException naming
 * its id, and the remaining lookups are skipped. getRoot returns the ScrollView, which a fragment
 * can return as its content view.
 */
package com.welmebex.itubevideodownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.google.android.material.button.MaterialButton;
import com.welmebex.itubevideodownloader.ExpandableHeightGridView;
import com.welmebex.itubevideodownloader.ExpandableHeightRecycleView;

public final class FragmentHomeBinding {
  /**
   * A ScrollView accepts only one direct child, so every view bound below sits somewhere inside
   * that child, and the lookups search the whole subtree.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RelativeLayout adsBanner;

  /**
   * A plain Button, found under the btn_download id, distinct from the btnDownload id used by the
   * Ytube screen.
   */
  @NonNull
  public final Button btnDownload;

  @NonNull
  public final MaterialButton btnHowto;

  @NonNull
  public final MaterialButton btnPaste;

  @NonNull
  public final LinearLayout centerLayout;

  @NonNull
  public final EditText etUrl;

  /**
   * ExpandableHeightGridView and ExpandableHeightRecycleView are app classes, so the layout must
   * name these exact classes for the casts in bind to succeed.
   */
  @NonNull
  public final ExpandableHeightGridView gridView;

  @NonNull
  public final ImageView imgBanner;

  @NonNull
  public final LinearLayout layoutButton;

  @NonNull
  public final CardView layoutResult;

  @NonNull
  public final ProgressBar progressDownload;

  @NonNull
  public final ExpandableHeightRecycleView recycleView;

  /**
   * Private, so bind is the only path to an instance; by then all twelve children have been found
   * and none of the fields is null.
   */
  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull RelativeLayout adsBanner,
      @NonNull Button btnDownload, @NonNull MaterialButton btnHowto,
      @NonNull MaterialButton btnPaste, @NonNull LinearLayout centerLayout,
      @NonNull EditText etUrl, @NonNull ExpandableHeightGridView gridView,
      @NonNull ImageView imgBanner, @NonNull LinearLayout layoutButton,
      @NonNull CardView layoutResult, @NonNull ProgressBar progressDownload,
      @NonNull ExpandableHeightRecycleView recycleView) {
    this.rootView = rootView;
    this.adsBanner = adsBanner;
    this.btnDownload = btnDownload;
    this.btnHowto = btnHowto;
    this.btnPaste = btnPaste;
    this.centerLayout = centerLayout;
    this.etUrl = etUrl;
    this.gridView = gridView;
    this.imgBanner = imgBanner;
    this.layoutButton = layoutButton;
    this.layoutResult = layoutResult;
    this.progressDownload = progressDownload;
    this.recycleView = recycleView;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflation; with attachToParent true and a null parent, the addView call below
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The first check in a fixed sequence: if adsBanner is absent, the error names it, even if
      // other views are missing too.
      id = R.id.adsBanner;
      RelativeLayout adsBanner = ViewBindings.findChildViewById(rootView, id);
      if (adsBanner == null) {
        break missingId;
      }

      id = R.id.btn_download;
      Button btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_howto;
      MaterialButton btnHowto = ViewBindings.findChildViewById(rootView, id);
      if (btnHowto == null) {
        break missingId;
      }

      id = R.id.btn_paste;
      MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.centerLayout;
      LinearLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      id = R.id.et_url;
      // The view with this id must be an EditText, or the cast in findChildViewById throws
      // ClassCastException.
      EditText etUrl = ViewBindings.findChildViewById(rootView, id);
      if (etUrl == null) {
        break missingId;
      }

      id = R.id.gridView;
      ExpandableHeightGridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.imgBanner;
      ImageView imgBanner = ViewBindings.findChildViewById(rootView, id);
      if (imgBanner == null) {
        break missingId;
      }

      id = R.id.layout_button;
      LinearLayout layoutButton = ViewBindings.findChildViewById(rootView, id);
      if (layoutButton == null) {
        break missingId;
      }

      id = R.id.layout_result;
      // A CardView from androidx.cardview; a platform or material card of another class at this id
      // would fail the cast.
      CardView layoutResult = ViewBindings.findChildViewById(rootView, id);
      if (layoutResult == null) {
        break missingId;
      }

      id = R.id.progress_download;
      ProgressBar progressDownload = ViewBindings.findChildViewById(rootView, id);
      if (progressDownload == null) {
        break missingId;
      }

      id = R.id.recycleView;
      ExpandableHeightRecycleView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      // The root cast is to ScrollView here, so this binding rejects any layout whose top element
      // is of another type.
      return new FragmentHomeBinding((ScrollView) rootView, adsBanner, btnDownload, btnHowto,
          btnPaste, centerLayout, etUrl, gridView, imgBanner, layoutButton, layoutResult,
          progressDownload, recycleView);
    }
    // id names the lookup that failed; getResourceName gives its full resource name, which the
    // message appends.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
