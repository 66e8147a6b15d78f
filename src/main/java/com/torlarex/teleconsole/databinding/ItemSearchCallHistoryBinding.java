/*
 * Wraps the item_search_call_history layout, one chat search result: the chat icon, the channel
 * name, the matching message and its time. bind resolves each child by id and throws, naming the
 * first missing one.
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
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for {@code item_search_call_history.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class ItemSearchCallHistoryBinding implements ViewBinding {
  // The layout's root, handed out by getRoot; bind casts its argument to LinearLayout, so a root
  // of another type fails with a ClassCastException.
  @NonNull
  private final LinearLayout rootView;

  // The public view fields are final and are set only by the private constructor, which only bind
  // reaches after finding each child, so none is null.
  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView timeTextView;

  // Private, so instances come only from bind, after all four lookups succeeded.
  private ItemSearchCallHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconImageView, @NonNull TextView infoTextView,
      @NonNull TextView nameTextView, @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.iconImageView = iconImageView;
    this.infoTextView = infoTextView;
    this.nameTextView = nameTextView;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchCallHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the XML root's layout_width and layout_height are not applied until a
    // parent adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchCallHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false lets the parent produce LayoutParams but leaves
    // adding to the next step; parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_search_call_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchCallHistoryBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.iconImageView;
      // The search covers the root's children and their descendants, not the root itself; an
      // absent id yields null.
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        // Exits with id still set to the id that failed, so only the first missing view in this
        // order is reported, e.g. infoTextView before timeTextView.
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);
      if (timeTextView == null) {
        break missingId;
      }

      // Reached only when the icon and all three texts were found.
      return new ItemSearchCallHistoryBinding((LinearLayout) rootView, iconImageView, infoTextView,
          nameTextView, timeTextView);
    }
    // The message names the full resource name of the missing id rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
