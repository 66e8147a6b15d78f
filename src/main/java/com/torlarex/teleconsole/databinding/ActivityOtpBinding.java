/*
 * Gives typed access to the eleven required views of the activity_otp layout, among them a PinView
 * and the tvCountdown TextView. inflate builds the layout without attaching it during inflation
 * and passes its root to bind. bind looks up each view by id in a fixed order and either returns a
 * fully populated holder or throws, naming the first id it could not find. The root must be a
 * ConstraintLayout, and getRoot returns it unchanged.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chaos.view.PinView;
import com.torlarex.teleconsole.R;

public final class ActivityOtpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView back;

  @NonNull
  public final ImageView backArrow;

  @NonNull
  public final Button cancelOtp;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final LinearLayout optBackCard;

  @NonNull
  public final TextView otpDescription;

  @NonNull
  public final TextView otpSubtitle;

  @NonNull
  public final TextView otpTitle;

  @NonNull
  public final PinView pinview;

  @NonNull
  public final TextView tvCountdown;

  @NonNull
  public final LinearLayout verificationOptions;

  /**
   * Private; the only caller is bind, after every lookup has succeeded.
   */
  private ActivityOtpBinding(@NonNull ConstraintLayout rootView, @NonNull TextView back,
      @NonNull ImageView backArrow, @NonNull Button cancelOtp, @NonNull ImageView imageView12,
      @NonNull LinearLayout optBackCard, @NonNull TextView otpDescription,
      @NonNull TextView otpSubtitle, @NonNull TextView otpTitle, @NonNull PinView pinview,
      @NonNull TextView tvCountdown, @NonNull LinearLayout verificationOptions) {
    this.rootView = rootView;
    this.back = back;
    this.backArrow = backArrow;
    this.cancelOtp = cancelOtp;
    this.imageView12 = imageView12;
    this.optBackCard = optBackCard;
    this.otpDescription = otpDescription;
    this.otpSubtitle = otpSubtitle;
    this.otpTitle = otpTitle;
    this.pinview = pinview;
    this.tvCountdown = tvCountdown;
    this.verificationOptions = verificationOptions;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root is neither given container layout
    // params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so the returned view is the layout's own root, which bind
    // needs; attaching, if asked for, is done just below.
    View root = inflater.inflate(R.layout.activity_otp, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every search, so when a break leaves this block, id names the first
    // absent view, starting from back and ending with verification_options.
    missingId: {
      id = R.id.back;
      TextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.back_arrow;
      ImageView backArrow = ViewBindings.findChildViewById(rootView, id);
      if (backArrow == null) {
        break missingId;
      }

      id = R.id.cancel_otp;
      Button cancelOtp = ViewBindings.findChildViewById(rootView, id);
      if (cancelOtp == null) {
        break missingId;
      }

      id = R.id.imageView12;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = R.id.opt_back_card;
      LinearLayout optBackCard = ViewBindings.findChildViewById(rootView, id);
      if (optBackCard == null) {
        break missingId;
      }

      id = R.id.otp_description;
      TextView otpDescription = ViewBindings.findChildViewById(rootView, id);
      if (otpDescription == null) {
        break missingId;
      }

      id = R.id.otp_subtitle;
      TextView otpSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (otpSubtitle == null) {
        break missingId;
      }

      id = R.id.otp_title;
      TextView otpTitle = ViewBindings.findChildViewById(rootView, id);
      if (otpTitle == null) {
        break missingId;
      }

      id = R.id.pinview;
      // PinView comes from com.chaos.view and is found like the framework widgets; the assignment
      // checks its class, so a different widget under this id throws ClassCastException.
      PinView pinview = ViewBindings.findChildViewById(rootView, id);
      if (pinview == null) {
        break missingId;
      }

      id = R.id.tvCountdown;
      TextView tvCountdown = ViewBindings.findChildViewById(rootView, id);
      if (tvCountdown == null) {
        break missingId;
      }

      id = R.id.verification_options;
      LinearLayout verificationOptions = ViewBindings.findChildViewById(rootView, id);
      if (verificationOptions == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups, so a root that is not a ConstraintLayout
      // fails with ClassCastException only when every child was found.
      return new ActivityOtpBinding((ConstraintLayout) rootView, back, backArrow, cancelOtp,
          imageView12, optBackCard, otpDescription, otpSubtitle, otpTitle, pinview, tvCountdown,
          verificationOptions);
    }
    // Resolves the saved id to its resource name so the message shows a readable id, such as
    // com.torlarex.teleconsole:id/pinview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
