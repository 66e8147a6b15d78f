/*
 * Binds the calls_radio_buttons layout: three Chip views and the LinearLayoutCompat
 * linear_layout_chips, under a ConstraintLayout root. The chips are found by id anywhere beneath
 * the root, so they may sit inside linearLayoutChips or elsewhere in the tree. The holder only
 * stores references; any checked-state handling among the chips is left to the caller.
 * Construction always runs inflate, then bind, then the private constructor.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.torlarex.teleconsole.R;

public final class CallsRadioButtonsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Chip dialPadChip;

  @NonNull
  public final Chip historyChip;

  @NonNull
  public final LinearLayoutCompat linearLayoutChips;

  @NonNull
  public final Chip voicemailChip;

  private CallsRadioButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull Chip dialPadChip,
      @NonNull Chip historyChip, @NonNull LinearLayoutCompat linearLayoutChips,
      @NonNull Chip voicemailChip) {
    this.rootView = rootView;
    this.dialPadChip = dialPadChip;
    this.historyChip = historyChip;
    this.linearLayoutChips = linearLayoutChips;
    this.voicemailChip = voicemailChip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CallsRadioButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallsRadioButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root; the parent, when given,
    // only supplies layout params here.
    View root = inflater.inflate(R.layout.calls_radio_buttons, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CallsRadioButtonsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order dial_pad_chip, history_chip, linear_layout_chips, voicemail_chip;
    // the first that returns null ends the block, with its id left in id.
    missingId: {
      id = R.id.dial_pad_chip;
      Chip dialPadChip = ViewBindings.findChildViewById(rootView, id);
      if (dialPadChip == null) {
        break missingId;
      }

      id = R.id.history_chip;
      Chip historyChip = ViewBindings.findChildViewById(rootView, id);
      if (historyChip == null) {
        break missingId;
      }

      id = R.id.linear_layout_chips;
      LinearLayoutCompat linearLayoutChips = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutChips == null) {
        break missingId;
      }

      id = R.id.voicemail_chip;
      Chip voicemailChip = ViewBindings.findChildViewById(rootView, id);
      if (voicemailChip == null) {
        break missingId;
      }

      // Only now is the root cast to ConstraintLayout, after all four children were found, so a
      // wrong root type surfaces as ClassCastException only when the layout is otherwise complete.
      return new CallsRadioButtonsBinding((ConstraintLayout) rootView, dialPadChip, historyChip,
          linearLayoutChips, voicemailChip);
    }
    // Builds the message from the resource name of the first missing id, for example
    // com.torlarex.teleconsole:id/history_chip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
