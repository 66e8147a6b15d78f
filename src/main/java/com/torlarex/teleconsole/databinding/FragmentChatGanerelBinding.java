/*
 * Wraps the fragment_chat_ganerel layout: a group's name header, name and description fields,
 * the private and public radio buttons and the create button. bind resolves each child by id and
 * throws, naming the first missing one.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for {@code fragment_chat_ganerel.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class FragmentChatGanerelBinding implements ViewBinding {
  // The layout's root, cast to LinearLayout in bind. A layout whose root is a different type fails
  // that cast with a ClassCastException.
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCreate;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etName;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rbPrivacy;

  @NonNull
  public final RadioButton rbPublic;

  // Private, so instances come only from bind, which has already checked that every child view
  // exists.
  private FragmentChatGanerelBinding(@NonNull LinearLayout rootView, @NonNull Button btnCreate,
      @NonNull EditText etDescription, @NonNull EditText etName, @NonNull TextView groupName,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton rbPrivacy,
      @NonNull RadioButton rbPublic) {
    this.rootView = rootView;
    this.btnCreate = btnCreate;
    this.etDescription = etDescription;
    this.etName = etName;
    this.groupName = groupName;
    this.radioGroup = radioGroup;
    this.rbPrivacy = rbPrivacy;
    this.rbPublic = rbPublic;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatGanerelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the root's layout_ attributes are not
    // applied until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatGanerelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached and then added by hand. A true attachToParent with a null parent
    // throws on addView.
    View root = inflater.inflate(R.layout.fragment_chat_ganerel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatGanerelBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    // A labeled block: each failed lookup breaks out of it to the throw below, and the return is
    // reached only when all seven views are found.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id of the view that was
      // missing.
      id = R.id.btnCreate;
      Button btnCreate = ViewBindings.findChildViewById(rootView, id);
      if (btnCreate == null) {
        break missingId;
      }

      id = R.id.etDescription;
      EditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.groupName;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rbPrivacy;
      RadioButton rbPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (rbPrivacy == null) {
        break missingId;
      }

      id = R.id.rbPublic;
      RadioButton rbPublic = ViewBindings.findChildViewById(rootView, id);
      if (rbPublic == null) {
        break missingId;
      }

      return new FragmentChatGanerelBinding((LinearLayout) rootView, btnCreate, etDescription,
          etName, groupName, radioGroup, rbPrivacy, rbPublic);
    }
    // getResourceName gives the full resource name, such as package:id/etName, for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported by throwing, never by returning null or a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
