/*
 * Wraps the item_message layout, one row of the message list, with its name, info and time
 * TextViews. Like a data binding, it takes the row's view model and fills the three texts from it
 * when executePendingBindings runs.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.viewmodels.MessageViewModel;

public final class ItemMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView timeTextView;

  @Nullable
  private MessageViewModel viewmodel;

  private ItemMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView infoTextView,
      @NonNull TextView nameTextView, @NonNull TextView timeTextView) {
    this.rootView = rootView;
    this.infoTextView = infoTextView;
    this.nameTextView = nameTextView;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  public void setViewmodel(@Nullable MessageViewModel viewmodel) {
    this.viewmodel = viewmodel;
  }

  /**
   * Writes the view model's texts into the row now.
   */
  public void executePendingBindings() {
    if (viewmodel == null) {
      return;
    }
    nameTextView.setText(viewmodel.getName());
    infoTextView.setText(viewmodel.getInfo());
    timeTextView.setText(viewmodel.getTime());
  }

  /**
   * The texts are plain values, not LiveData, so there is nothing to observe with the owner.
   */
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      return new ItemMessageBinding((LinearLayout) rootView, infoTextView, nameTextView,
          timeTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
