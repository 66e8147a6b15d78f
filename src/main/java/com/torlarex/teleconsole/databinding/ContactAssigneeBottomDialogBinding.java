/*
 * Binds the contact_assignee_bottom_dialog layout, whose root is a LinearLayout, exposing the
 * header_buttons row, the receiverText field and textView38. inflate creates the root without
 * attaching it during inflation and calls bind. bind finds each child by id and stops at the first
 * one missing, throwing NullPointerException with its resource name. The root itself is exposed
 * twice, as getRoot and as rootLayout.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

public final class ContactAssigneeBottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerButtons;

  @NonNull
  public final EditText receiverText;

  /**
   * Same object as the root returned by getRoot; bind fills it by casting the root, not by lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView textView38;

  private ContactAssigneeBottomDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerButtons, @NonNull EditText receiverText,
      @NonNull LinearLayout rootLayout, @NonNull TextView textView38) {
    this.rootView = rootView;
    this.headerButtons = headerButtons;
    this.receiverText = receiverText;
    this.rootLayout = rootLayout;
    this.textView38 = textView38;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactAssigneeBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactAssigneeBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the LinearLayout root itself rather than the parent.
    View root = inflater.inflate(R.layout.contact_assignee_bottom_dialog, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactAssigneeBottomDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its search so that a break leaves the first missing id for the
    // error message.
    missingId: {
      id = R.id.header_buttons;
      LinearLayout headerButtons = ViewBindings.findChildViewById(rootView, id);
      if (headerButtons == null) {
        break missingId;
      }

      id = R.id.receiverText;
      EditText receiverText = ViewBindings.findChildViewById(rootView, id);
      if (receiverText == null) {
        break missingId;
      }

      // No lookup or null check: the root itself is the view with this id, so the cast alone fills
      // the field. A root that is not a LinearLayout throws ClassCastException here, after
      // headerButtons and receiverText were already found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.textView38;
      TextView textView38 = ViewBindings.findChildViewById(rootView, id);
      if (textView38 == null) {
        break missingId;
      }

      return new ContactAssigneeBottomDialogBinding((LinearLayout) rootView, headerButtons,
          receiverText, rootLayout, textView38);
    }
    // Reports the missing view by resource name, for example
    // com.torlarex.teleconsole:id/textView38.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
