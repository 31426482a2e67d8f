/*
 * Binds the purchase screen layout: an app bar with a toolbar, five MaterialButtons, a sign-in
 * button, several text views, an image and grouping layouts, all under a RelativeLayout root. bind
 * finds every child in declaration order, and the first missing one aborts it. All twenty-one
 * children are required, so dropping any of them from the layout makes every bind call throw, even
 * if the screen never uses that view. Each field is final and set once by the private constructor.
 */
package com.welmebex.itubevideodownloader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.ggteam.itubemaster.videosdownloadersapp.R;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

public final class ActivityPurchaseBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialButton btnCount;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnPurchase;

  @NonNull
  public final MaterialButton btnRestore;

  @NonNull
  public final MaterialButton btnReward;

  /**
   * The sign-in button class from Google Play services; the layout must declare that class, or the
   * lookup throws ClassCastException.
   */
  @NonNull
  public final SignInButton btnSignin;

  @NonNull
  public final TextView captionGg;

  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView imgAds;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final LinearLayout llText;

  @NonNull
  public final RelativeLayout rlGgSign;

  @NonNull
  public final RelativeLayout rlLogin;

  /**
   * The androidx.appcompat Toolbar, not the platform android.widget.Toolbar; the two are separate
   * classes, so neither can stand in for the other.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvLine1;

  @NonNull
  public final TextView tvLine2;

  @NonNull
  public final TextView tvLine3;

  @NonNull
  public final TextView tvLine4;

  @NonNull
  public final TextView tvLine5;

  @NonNull
  public final TextView tvLogged;

  /**
   * Private, so the only way to get an instance is through bind. That means no field can be null,
   * because bind stops before construction if any lookup fails.
   */
  private ActivityPurchaseBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull MaterialButton btnCount, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnPurchase, @NonNull MaterialButton btnRestore,
      @NonNull MaterialButton btnReward, @NonNull SignInButton btnSignin,
      @NonNull TextView captionGg, @NonNull TextView email, @NonNull ImageView imgAds,
      @NonNull LinearLayout llBottom, @NonNull LinearLayout llText,
      @NonNull RelativeLayout rlGgSign, @NonNull RelativeLayout rlLogin, @NonNull Toolbar toolbar,
      @NonNull TextView tvLine1, @NonNull TextView tvLine2, @NonNull TextView tvLine3,
      @NonNull TextView tvLine4, @NonNull TextView tvLine5, @NonNull TextView tvLogged) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnCount = btnCount;
    this.btnLogout = btnLogout;
    this.btnPurchase = btnPurchase;
    this.btnRestore = btnRestore;
    this.btnReward = btnReward;
    this.btnSignin = btnSignin;
    this.captionGg = captionGg;
    this.email = email;
    this.imgAds = imgAds;
    this.llBottom = llBottom;
    this.llText = llText;
    this.rlGgSign = rlGgSign;
    this.rlLogin = rlLogin;
    this.toolbar = toolbar;
    this.tvLine1 = tvLine1;
    this.tvLine2 = tvLine2;
    this.tvLine3 = tvLine3;
    this.tvLine4 = tvLine4;
    this.tvLine5 = tvLine5;
    this.tvLogged = tvLogged;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when one is given, but the tree is attached only by the
    // explicit addView below.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    // With the one-argument overload this is false, so the null parent is never touched.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPurchaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      // Each lookup searches beneath rootView and casts the match to the declared type, so a view
      // with the right id but the wrong class fails with ClassCastException rather than at the
      // null check.
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.btn_count;
      MaterialButton btnCount = ViewBindings.findChildViewById(rootView, id);
      if (btnCount == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_purchase;
      MaterialButton btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.btn_restore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btn_reward;
      MaterialButton btnReward = ViewBindings.findChildViewById(rootView, id);
      if (btnReward == null) {
        break missingId;
      }

      id = R.id.btn_signin;
      // The layout must contain this view, so a variant of the screen without a sign-in area
      // cannot use this binding.
      SignInButton btnSignin = ViewBindings.findChildViewById(rootView, id);
      if (btnSignin == null) {
        break missingId;
      }

      id = R.id.caption_gg;
      TextView captionGg = ViewBindings.findChildViewById(rootView, id);
      if (captionGg == null) {
        break missingId;
      }

      id = R.id.email;
      // Despite its name this is a TextView; it is not an input field.
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.img_ads;
      ImageView imgAds = ViewBindings.findChildViewById(rootView, id);
      if (imgAds == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.ll_text;
      LinearLayout llText = ViewBindings.findChildViewById(rootView, id);
      if (llText == null) {
        break missingId;
      }

      id = R.id.rl_gg_sign;
      RelativeLayout rlGgSign = ViewBindings.findChildViewById(rootView, id);
      if (rlGgSign == null) {
        break missingId;
      }

      id = R.id.rl_login;
      RelativeLayout rlLogin = ViewBindings.findChildViewById(rootView, id);
      if (rlLogin == null) {
        break missingId;
      }

      // The view found must be an androidx Toolbar or the assignment fails with
      // ClassCastException.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_line1;
      TextView tvLine1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine1 == null) {
        break missingId;
      }

      id = R.id.tv_line2;
      TextView tvLine2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine2 == null) {
        break missingId;
      }

      id = R.id.tv_line3;
      TextView tvLine3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine3 == null) {
        break missingId;
      }

      id = R.id.tv_line4;
      TextView tvLine4 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine4 == null) {
        break missingId;
      }

      id = R.id.tv_line5;
      TextView tvLine5 = ViewBindings.findChildViewById(rootView, id);
      if (tvLine5 == null) {
        break missingId;
      }

      id = R.id.tv_logged;
      TextView tvLogged = ViewBindings.findChildViewById(rootView, id);
      if (tvLogged == null) {
        break missingId;
      }

      // All lookups have succeeded at this point; the root cast throws ClassCastException if the
      // layout's top element is not a RelativeLayout.
      return new ActivityPurchaseBinding((RelativeLayout) rootView, appbar, btnCount, btnLogout,
          btnPurchase, btnRestore, btnReward, btnSignin, captionGg, email, imgAds, llBottom,
          llText, rlGgSign, rlLogin, toolbar, tvLine1, tvLine2, tvLine3, tvLine4, tvLine5,
          tvLogged);
    }
    // id holds the failed lookup, for example R.id.toolbar if only the toolbar is absent, and
    // getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
