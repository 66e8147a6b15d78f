/*
 * Binds the channel actions sheet: a ConstraintLayout holding three action views, three icons,
 * three labels and a title. Inflating goes through bind, which looks up all ten children in a
 * fixed order. It returns a binding only when all are present, and otherwise throws a
 * NullPointerException naming the first missing ID.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

public final class SheetChannelActionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * actionCancel, actionJoin and actionView are typed as plain View, so any widget under those IDs
   * binds. A caller needing a specific type must cast it.
   */
  @NonNull
  public final View actionCancel;

  @NonNull
  public final View actionJoin;

  @NonNull
  public final View actionView;

  /**
   * The icon and label fields below are bound from the IDs of the same name.
   */
  @NonNull
  public final ImageView imageView27;

  @NonNull
  public final ImageView imageView28;

  @NonNull
  public final ImageView imageView30;

  @NonNull
  public final TextView textView28;

  @NonNull
  public final TextView textView29;

  @NonNull
  public final TextView textView31;

  @NonNull
  public final TextView txtTitle;

  /**
   * Called only by bind once all ten lookups succeed, so every field is non-null.
   */
  private SheetChannelActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View actionCancel, @NonNull View actionJoin, @NonNull View actionView,
      @NonNull ImageView imageView27, @NonNull ImageView imageView28, @NonNull ImageView imageView30,
      @NonNull TextView textView28, @NonNull TextView textView29, @NonNull TextView textView31,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.actionJoin = actionJoin;
    this.actionView = actionView;
    this.imageView27 = imageView27;
    this.imageView28 = imageView28;
    this.imageView30 = imageView30;
    this.textView28 = textView28;
    this.textView29 = textView29;
    this.textView31 = textView31;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetChannelActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetChannelActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for layout params but not attached. A null parent with
    // attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.sheet_channel_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetChannelActionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Ten lookups set id before each search. For example, if only txtTitle is absent, the first
    // nine succeed, the break leaves id = R.id.txtTitle, and the exception names that ID.
    missingId: {
      id = R.id.action_cancel;
      // Returns null when the ID is not found under rootView, which sends control to the throw
      // below.
      View actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.action_join;
      View actionJoin = ViewBindings.findChildViewById(rootView, id);
      if (actionJoin == null) {
        break missingId;
      }

      id = R.id.action_view;
      View actionView = ViewBindings.findChildViewById(rootView, id);
      if (actionView == null) {
        break missingId;
      }

      id = R.id.imageView27;
      ImageView imageView27 = ViewBindings.findChildViewById(rootView, id);
      if (imageView27 == null) {
        break missingId;
      }

      id = R.id.imageView28;
      ImageView imageView28 = ViewBindings.findChildViewById(rootView, id);
      if (imageView28 == null) {
        break missingId;
      }

      id = R.id.imageView30;
      ImageView imageView30 = ViewBindings.findChildViewById(rootView, id);
      if (imageView30 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      id = R.id.textView29;
      TextView textView29 = ViewBindings.findChildViewById(rootView, id);
      if (textView29 == null) {
        break missingId;
      }

      id = R.id.textView31;
      TextView textView31 = ViewBindings.findChildViewById(rootView, id);
      if (textView31 == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new SheetChannelActionsBinding((ConstraintLayout) rootView, actionCancel, actionJoin,
          actionView, imageView27, imageView28, imageView30, textView28, textView29, textView31,
          txtTitle);
    }
    // Converts the failed numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
