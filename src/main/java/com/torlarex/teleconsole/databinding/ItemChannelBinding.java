/*
 * Wraps the item_channel layout, one row of the chat channel list: a ConstraintLayout root with
 * the avatar, the online dot, the channel name, the last message and the unread badge. bind
 * resolves each child by id and throws, naming the first missing one.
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

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for {@code item_channel.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class ItemChannelBinding implements ViewBinding {
  // The layout's root, handed out by getRoot; bind casts the view it is given to ConstraintLayout,
  // so a root of any other type fails with a ClassCastException.
  @NonNull
  private final ConstraintLayout rootView;

  // The public view fields are final and are set only by the private constructor, which only bind
  // calls after finding every child, so none of them is ever null.
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView badge;

  @NonNull
  public final TextView channelNameTextView;

  @NonNull
  public final ImageView onlineView;

  @NonNull
  public final TextView unreadTextView;

  // Private, so an instance exists only when all five children were found under one root.
  private ItemChannelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView avatar,
      @NonNull TextView badge, @NonNull TextView channelNameTextView, @NonNull ImageView onlineView,
      @NonNull TextView unreadTextView) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.badge = badge;
    this.channelNameTextView = channelNameTextView;
    this.onlineView = onlineView;
    this.unreadTextView = unreadTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build LayoutParams from, so the XML root's
    // layout_width and layout_height take effect only once some parent adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attach is false, so the parent builds LayoutParams from the XML
    // root while the adding is left to the next step; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChannelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.avatar;
      // findChildViewById looks through the root's children and their descendants, not at the root
      // itself, and gives null when no view has the id.
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        // Leaving the block skips the constructor while id still holds the id just tried; for
        // example, with badge and onlineView both absent, only badge is named.
        break missingId;
      }

      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.channelNameTextView;
      TextView channelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (channelNameTextView == null) {
        break missingId;
      }

      id = R.id.onlineView;
      ImageView onlineView = ViewBindings.findChildViewById(rootView, id);
      if (onlineView == null) {
        break missingId;
      }

      id = R.id.unreadTextView;
      TextView unreadTextView = ViewBindings.findChildViewById(rootView, id);
      if (unreadTextView == null) {
        break missingId;
      }

      // Reached only when all five lookups returned a view.
      return new ItemChannelBinding((ConstraintLayout) rootView, avatar, badge, channelNameTextView,
          onlineView, unreadTextView);
    }
    // The error text carries the full resource name of the missing id (package, type and entry),
    // not the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
