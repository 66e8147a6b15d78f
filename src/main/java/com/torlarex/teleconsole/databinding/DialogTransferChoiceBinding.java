/*
 * Wraps the views of the dialog_transfer_choice layout, which sits on a MaterialCardView root, in
 * typed fields: two transfer buttons, caller name and number, a duration chronometer and the
 * transfer target texts. The inflate methods create the layout and hand it to bind, which looks up
 * all eight children by id and fails on the first one missing. No state is kept beyond the view
 * references set once in the constructor.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for
 * {@code dialog_transfer_choice.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class DialogTransferChoiceBinding implements ViewBinding {
  // The card itself. bind casts the incoming root to MaterialCardView, so the layout's top element
  // must be that type.
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton blindTransferButton;

  // A Chronometer view. Starting, stopping and setting its base are left to the code that holds
  // this binding.
  @NonNull
  public final Chronometer callDuration;

  @NonNull
  public final LinearLayout callInfoSection;

  @NonNull
  public final MaterialTextView callerName;

  @NonNull
  public final MaterialTextView callerNumber;

  @NonNull
  public final MaterialButton smartTransferButton;

  @NonNull
  public final MaterialTextView transferToLabel;

  @NonNull
  public final MaterialTextView transferToNumber;

  // Private, so callers must go through bind or inflate, which guarantee that no argument is null.
  private DialogTransferChoiceBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton blindTransferButton, @NonNull Chronometer callDuration,
      @NonNull LinearLayout callInfoSection, @NonNull MaterialTextView callerName,
      @NonNull MaterialTextView callerNumber, @NonNull MaterialButton smartTransferButton,
      @NonNull MaterialTextView transferToLabel, @NonNull MaterialTextView transferToNumber) {
    this.rootView = rootView;
    this.blindTransferButton = blindTransferButton;
    this.callDuration = callDuration;
    this.callInfoSection = callInfoSection;
    this.callerName = callerName;
    this.callerNumber = callerNumber;
    this.smartTransferButton = smartTransferButton;
    this.transferToLabel = transferToLabel;
    this.transferToNumber = transferToNumber;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTransferChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout with no parent and does not attach it, which suits a dialog that is given
    // its content view later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTransferChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and then adds the root only on request. A null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.dialog_transfer_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  // Builds the binding from an already inflated root. If a required view is absent, it throws
  // NullPointerException naming that view's id.
  @NonNull
  public static DialogTransferChoiceBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.blindTransferButton;
      MaterialButton blindTransferButton = ViewBindings.findChildViewById(rootView, id);
      if (blindTransferButton == null) {
        break missingId;
      }

      id = R.id.callDuration;
      Chronometer callDuration = ViewBindings.findChildViewById(rootView, id);
      if (callDuration == null) {
        break missingId;
      }

      id = R.id.callInfoSection;
      LinearLayout callInfoSection = ViewBindings.findChildViewById(rootView, id);
      if (callInfoSection == null) {
        break missingId;
      }

      id = R.id.callerName;
      MaterialTextView callerName = ViewBindings.findChildViewById(rootView, id);
      if (callerName == null) {
        break missingId;
      }

      id = R.id.callerNumber;
      MaterialTextView callerNumber = ViewBindings.findChildViewById(rootView, id);
      if (callerNumber == null) {
        break missingId;
      }

      id = R.id.smartTransferButton;
      MaterialButton smartTransferButton = ViewBindings.findChildViewById(rootView, id);
      if (smartTransferButton == null) {
        break missingId;
      }

      id = R.id.transferToLabel;
      MaterialTextView transferToLabel = ViewBindings.findChildViewById(rootView, id);
      if (transferToLabel == null) {
        break missingId;
      }

      id = R.id.transferToNumber;
      MaterialTextView transferToNumber = ViewBindings.findChildViewById(rootView, id);
      if (transferToNumber == null) {
        break missingId;
      }

      // Runs only after every lookup returned a view, so each field of the binding is non-null.
      return new DialogTransferChoiceBinding((MaterialCardView) rootView, blindTransferButton,
          callDuration, callInfoSection, callerName, callerNumber, smartTransferButton,
          transferToLabel, transferToNumber);
    }
    // After a break, id is the last id assigned, which is the one that failed. If callerName is
    // missing, for example, the message names callerName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
