/*
 * Wraps the dialpad layout by inflating R.layout.layout_dialpad2 and resolving twelve key buttons
 * and two Guideline views into final fields, so callers reach each key directly. Both inflate
 * overloads inflate the view without attaching it, add it to the parent themselves only when
 * asked, and then pass the view to bind. bind can also be called on its own for a view that is
 * already inflated. It returns a binding only when every required child is found. Otherwise it
 * throws a NullPointerException that names the first missing ID, so no partly filled binding ever
 * escapes.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

public final class LayoutDialpad2Binding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot. bind casts it to ConstraintLayout, so a root
   * of another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The ten digit keys below are each resolved from the R.id.dialpad_N ID with the same N, and
   * each is set once in the constructor.
   */
  @NonNull
  public final ImageButton dialpad0;

  @NonNull
  public final ImageButton dialpad1;

  @NonNull
  public final ImageButton dialpad2;

  @NonNull
  public final ImageButton dialpad3;

  @NonNull
  public final ImageButton dialpad4;

  @NonNull
  public final ImageButton dialpad5;

  @NonNull
  public final ImageButton dialpad6;

  @NonNull
  public final ImageButton dialpad7;

  @NonNull
  public final ImageButton dialpad8;

  @NonNull
  public final ImageButton dialpad9;

  /**
   * The pound and star keys come from R.id.dialpad_pound and R.id.dialpad_star.
   */
  @NonNull
  public final ImageButton dialpadPound;

  @NonNull
  public final ImageButton dialpadStar;

  /**
   * left and right come from R.id.left and R.id.right. They are required like the buttons, so a
   * layout without them fails bind.
   */
  @NonNull
  public final Guideline left;

  @NonNull
  public final Guideline right;

  /**
   * Only bind calls this, and only after every lookup returned non-null, so none of these fields
   * is ever null.
   */
  private LayoutDialpad2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton dialpad0, @NonNull ImageButton dialpad1, @NonNull ImageButton dialpad2,
      @NonNull ImageButton dialpad3, @NonNull ImageButton dialpad4, @NonNull ImageButton dialpad5,
      @NonNull ImageButton dialpad6, @NonNull ImageButton dialpad7, @NonNull ImageButton dialpad8,
      @NonNull ImageButton dialpad9, @NonNull ImageButton dialpadPound,
      @NonNull ImageButton dialpadStar, @NonNull Guideline left, @NonNull Guideline right) {
    this.rootView = rootView;
    this.dialpad0 = dialpad0;
    this.dialpad1 = dialpad1;
    this.dialpad2 = dialpad2;
    this.dialpad3 = dialpad3;
    this.dialpad4 = dialpad4;
    this.dialpad5 = dialpad5;
    this.dialpad6 = dialpad6;
    this.dialpad7 = dialpad7;
    this.dialpad8 = dialpad8;
    this.dialpad9 = dialpad9;
    this.dialpadPound = dialpadPound;
    this.dialpadStar = dialpadStar;
    this.left = left;
    this.right = right;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialpad2Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent from which to build layout params for the root's
    // layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialpad2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it supply layout params while keeping the
    // returned view as the layout root. With true, inflate would return the parent instead.
    View root = inflater.inflate(R.layout.layout_dialpad2, parent, false);
    // If attachToParent is true while parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialpad2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id holding the ID that
    // failed. For example, if dialpad_3 is absent, dialpad_0 to dialpad_2 succeed, the break on
    // dialpad3 leaves id = R.id.dialpad_3, and the message names that ID.
    missingId: {
      id = R.id.dialpad_0;
      // The lookup returns null when the ID is not found under rootView. Lookups run in
      // declaration order, so only the first missing ID is reported.
      ImageButton dialpad0 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad0 == null) {
        break missingId;
      }

      id = R.id.dialpad_1;
      ImageButton dialpad1 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad1 == null) {
        break missingId;
      }

      id = R.id.dialpad_2;
      ImageButton dialpad2 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad2 == null) {
        break missingId;
      }

      id = R.id.dialpad_3;
      ImageButton dialpad3 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad3 == null) {
        break missingId;
      }

      id = R.id.dialpad_4;
      ImageButton dialpad4 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad4 == null) {
        break missingId;
      }

      id = R.id.dialpad_5;
      ImageButton dialpad5 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad5 == null) {
        break missingId;
      }

      id = R.id.dialpad_6;
      ImageButton dialpad6 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad6 == null) {
        break missingId;
      }

      id = R.id.dialpad_7;
      ImageButton dialpad7 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad7 == null) {
        break missingId;
      }

      id = R.id.dialpad_8;
      ImageButton dialpad8 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad8 == null) {
        break missingId;
      }

      id = R.id.dialpad_9;
      ImageButton dialpad9 = ViewBindings.findChildViewById(rootView, id);
      if (dialpad9 == null) {
        break missingId;
      }

      id = R.id.dialpad_pound;
      ImageButton dialpadPound = ViewBindings.findChildViewById(rootView, id);
      if (dialpadPound == null) {
        break missingId;
      }

      id = R.id.dialpad_star;
      ImageButton dialpadStar = ViewBindings.findChildViewById(rootView, id);
      if (dialpadStar == null) {
        break missingId;
      }

      id = R.id.left;
      Guideline left = ViewBindings.findChildViewById(rootView, id);
      if (left == null) {
        break missingId;
      }

      id = R.id.right;
      Guideline right = ViewBindings.findChildViewById(rootView, id);
      if (right == null) {
        break missingId;
      }

      return new LayoutDialpad2Binding((ConstraintLayout) rootView, dialpad0, dialpad1, dialpad2,
          dialpad3, dialpad4, dialpad5, dialpad6, dialpad7, dialpad8, dialpad9, dialpadPound,
          dialpadStar, left, right);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
