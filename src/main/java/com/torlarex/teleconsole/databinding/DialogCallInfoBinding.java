/*
 * Wraps the views of the dialog_call_info layout in typed, non-null fields so callers can read and
 * fill call details without looking up ids. Both inflate methods end in bind, which looks up each
 * required child by id under the root and throws if any is absent. Ten of the rows are passed to
 * ItemCallInfoRowBinding.bind, which gives each row its own label and value views. The signal
 * strength row is kept as a plain LinearLayout, and the signal image is a separate field.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for
 * {@code dialog_call_info.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class DialogCallInfoBinding implements ViewBinding {
  // Root of the inflated layout, returned by getRoot. bind casts whatever view it receives to
  // LinearLayout, so a root of another type fails there with ClassCastException.
  @NonNull
  private final LinearLayout rootView;

  // Looked up with the same id that ItemCallInfoRowBinding uses for each row's label, so this
  // field holds the first match the search under the root reaches.
  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView infoValue;

  // Each row binding wraps one row view found by id under the root and exposes that row's own
  // infoLabel and infoValue.
  @NonNull
  public final ItemCallInfoRowBinding rowAccountName;

  @NonNull
  public final ItemCallInfoRowBinding rowAudioCodec;

  @NonNull
  public final ItemCallInfoRowBinding rowCallState;

  @NonNull
  public final ItemCallInfoRowBinding rowJitter;

  @NonNull
  public final ItemCallInfoRowBinding rowNat;

  @NonNull
  public final ItemCallInfoRowBinding rowNetwork;

  @NonNull
  public final ItemCallInfoRowBinding rowPacketLoss;

  @NonNull
  public final ItemCallInfoRowBinding rowRtt;

  // Unlike the other rows, this one is held as a raw LinearLayout and is not wrapped in a row
  // binding, so its children are not reached through infoLabel or infoValue here.
  @NonNull
  public final LinearLayout rowSignalStrength;

  @NonNull
  public final ItemCallInfoRowBinding rowTrafficIn;

  @NonNull
  public final ItemCallInfoRowBinding rowTrafficOut;

  @NonNull
  public final ImageView signalIcon;

  // Private, so instances come only from bind, which has already checked that every argument is
  // non-null.
  private DialogCallInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView infoLabel,
      @NonNull TextView infoValue, @NonNull ItemCallInfoRowBinding rowAccountName,
      @NonNull ItemCallInfoRowBinding rowAudioCodec, @NonNull ItemCallInfoRowBinding rowCallState,
      @NonNull ItemCallInfoRowBinding rowJitter, @NonNull ItemCallInfoRowBinding rowNat,
      @NonNull ItemCallInfoRowBinding rowNetwork, @NonNull ItemCallInfoRowBinding rowPacketLoss,
      @NonNull ItemCallInfoRowBinding rowRtt, @NonNull LinearLayout rowSignalStrength,
      @NonNull ItemCallInfoRowBinding rowTrafficIn, @NonNull ItemCallInfoRowBinding rowTrafficOut,
      @NonNull ImageView signalIcon) {
    this.rootView = rootView;
    this.infoLabel = infoLabel;
    this.infoValue = infoValue;
    this.rowAccountName = rowAccountName;
    this.rowAudioCodec = rowAudioCodec;
    this.rowCallState = rowCallState;
    this.rowJitter = rowJitter;
    this.rowNat = rowNat;
    this.rowNetwork = rowNetwork;
    this.rowPacketLoss = rowPacketLoss;
    this.rowRtt = rowRtt;
    this.rowSignalStrength = rowSignalStrength;
    this.rowTrafficIn = rowTrafficIn;
    this.rowTrafficOut = rowTrafficOut;
    this.signalIcon = signalIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  // Passes no parent, so the root's layout params are not resolved against a container and the
  // view is left detached for the caller to add.
  @NonNull
  public static DialogCallInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and attaches afterwards with addView, so the parent
    // supplies only layout params. If attachToParent is true, parent must be non-null or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_call_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  // Throws NullPointerException carrying the missing view's resource name. The order of the
  // lookups decides which id is reported when several views are missing.
  @NonNull
  public static DialogCallInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.infoValue;
      TextView infoValue = ViewBindings.findChildViewById(rootView, id);
      if (infoValue == null) {
        break missingId;
      }

      id = R.id.rowAccountName;
      View rowAccountName = ViewBindings.findChildViewById(rootView, id);
      if (rowAccountName == null) {
        break missingId;
      }
      // Binding the row runs a second, nested lookup. If the row lacks its label or value,
      // ItemCallInfoRowBinding.bind throws with that inner id, not with this block's error.
      ItemCallInfoRowBinding binding_rowAccountName = ItemCallInfoRowBinding.bind(rowAccountName);

      id = R.id.rowAudioCodec;
      View rowAudioCodec = ViewBindings.findChildViewById(rootView, id);
      if (rowAudioCodec == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowAudioCodec = ItemCallInfoRowBinding.bind(rowAudioCodec);

      id = R.id.rowCallState;
      View rowCallState = ViewBindings.findChildViewById(rootView, id);
      if (rowCallState == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowCallState = ItemCallInfoRowBinding.bind(rowCallState);

      id = R.id.rowJitter;
      View rowJitter = ViewBindings.findChildViewById(rootView, id);
      if (rowJitter == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowJitter = ItemCallInfoRowBinding.bind(rowJitter);

      id = R.id.rowNat;
      View rowNat = ViewBindings.findChildViewById(rootView, id);
      if (rowNat == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowNat = ItemCallInfoRowBinding.bind(rowNat);

      id = R.id.rowNetwork;
      View rowNetwork = ViewBindings.findChildViewById(rootView, id);
      if (rowNetwork == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowNetwork = ItemCallInfoRowBinding.bind(rowNetwork);

      id = R.id.rowPacketLoss;
      View rowPacketLoss = ViewBindings.findChildViewById(rootView, id);
      if (rowPacketLoss == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowPacketLoss = ItemCallInfoRowBinding.bind(rowPacketLoss);

      id = R.id.rowRtt;
      View rowRtt = ViewBindings.findChildViewById(rootView, id);
      if (rowRtt == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowRtt = ItemCallInfoRowBinding.bind(rowRtt);

      id = R.id.rowSignalStrength;
      LinearLayout rowSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (rowSignalStrength == null) {
        break missingId;
      }

      id = R.id.rowTrafficIn;
      View rowTrafficIn = ViewBindings.findChildViewById(rootView, id);
      if (rowTrafficIn == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowTrafficIn = ItemCallInfoRowBinding.bind(rowTrafficIn);

      id = R.id.rowTrafficOut;
      View rowTrafficOut = ViewBindings.findChildViewById(rootView, id);
      if (rowTrafficOut == null) {
        break missingId;
      }
      ItemCallInfoRowBinding binding_rowTrafficOut = ItemCallInfoRowBinding.bind(rowTrafficOut);

      id = R.id.signalIcon;
      ImageView signalIcon = ViewBindings.findChildViewById(rootView, id);
      if (signalIcon == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The cast requires the root to be a
      // LinearLayout, the same type getRoot returns.
      return new DialogCallInfoBinding((LinearLayout) rootView, infoLabel, infoValue,
          binding_rowAccountName, binding_rowAudioCodec, binding_rowCallState, binding_rowJitter,
          binding_rowNat, binding_rowNetwork, binding_rowPacketLoss, binding_rowRtt,
          rowSignalStrength, binding_rowTrafficIn, binding_rowTrafficOut, signalIcon);
    }
    // Reached only through a break, so id still holds the id whose lookup returned null. For
    // example, if rowNat is absent, id is R.id.rowNat and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
