/*
 * Binds the Ytube screen layout: a web view with its progress bar, a center layout and a floating
 * download button, under a RelativeLayout root. inflate creates the tree and hands it to bind,
 * which searches for the four children in declaration order. It returns a filled instance, or
 * throws NullPointerException naming the first id it could not find.
 */
package com.welmebex.itubevideodownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityYtubeBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A material FloatingActionButton, found under the btnDownload id; the home fragment's download
   * button uses the different id btn_download.
   */
  @NonNull
  public final FloatingActionButton btnDownload;

  @NonNull
  public final RelativeLayout centerLayout;

  @NonNull
  public final ProgressBar webProgress;

  @NonNull
  public final WebView webView;

  private ActivityYtubeBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton btnDownload, @NonNull RelativeLayout centerLayout,
      @NonNull ProgressBar webProgress, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.centerLayout = centerLayout;
    this.webProgress = webProgress;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityYtubeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityYtubeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given it only sets layout parameters here; addView below is the only step
    // that attaches the tree.
    View root = inflater.inflate(R.layout.activity_ytube, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityYtubeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnDownload;
      FloatingActionButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.center_layout;
      RelativeLayout centerLayout = ViewBindings.findChildViewById(rootView, id);
      if (centerLayout == null) {
        break missingId;
      }

      // The same ids as in the browser layout; because each search is confined to this root, the
      // shared names do not clash between the two screens.
      id = R.id.webProgress;
      ProgressBar webProgress = ViewBindings.findChildViewById(rootView, id);
      if (webProgress == null) {
        break missingId;
      }

      id = R.id.webView;
      // The view found must be a WebView, or this assignment throws ClassCastException.
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ActivityYtubeBinding((RelativeLayout) rootView, btnDownload, centerLayout,
          webProgress, webView);
    }
    // id still holds the lookup that returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
