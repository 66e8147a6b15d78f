/*
 * Wraps one dialpad key layout: a LinearLayout root holding a digit text view and a letters text
 * view. Callers get the binding from inflate, which always passes through bind, or by calling bind
 * directly on a key view that already exists.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for {@code dialpad_key.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class DialpadKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLetters;

  @NonNull
  public final TextView tvNumber;

  // Private. Only bind builds instances, after confirming that both text views exist.
  private DialpadKeyBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLetters,
      @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.tvLetters = tvLetters;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialpadKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the key is returned detached, so the caller must add it to its
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialpadKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; attaching happens below so that bind runs on the key root
    // itself.
    View root = inflater.inflate(R.layout.dialpad_key, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialpadKeyBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.tvLetters;
      TextView tvLetters = ViewBindings.findChildViewById(rootView, id);
      if (tvLetters == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      // The cast requires the key's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new DialpadKeyBinding((LinearLayout) rootView, tvLetters, tvNumber);
    }
    // id holds tvLetters or tvNumber, whichever lookup failed first, and the message carries its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
