/*
 * Binds the views of the activity_manage_team layout to typed fields so callers can reach them
 * without their own lookups. A caller either inflates the layout through one of the inflate
 * methods, which always end in bind, or passes an already inflated root straight to bind. bind
 * searches for each of the twelve required children by id, in a fixed order. It builds the holder
 * only when every one is present, and otherwise throws, naming the first missing id. getRoot hands
 * back the outermost view, for use as content view or for attaching to a container.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.torlarex.teleconsole.R;

public final class ActivityManageTeamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activityManageTeam;

  @NonNull
  public final LinearLayout addMember;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final View bottomDivider2;

  @NonNull
  public final EditText editTextDescription;

  @NonNull
  public final TextInputLayout editTextDescriptionWrapper;

  @NonNull
  public final EditText editTextName1;

  @NonNull
  public final TextInputLayout editTextNameWrapper;

  @NonNull
  public final FragmentContainerView fragmentContainerView;

  @NonNull
  public final LinearLayout members;

  @NonNull
  public final SwitchCompat privacySwitch;

  @NonNull
  public final TextView privacySwitchDescription;

  @NonNull
  public final View topDivider;

  /**
   * Private, so instances come only from bind, which passes views it has already found and checked
   * for null.
   */
  private ActivityManageTeamBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityManageTeam, @NonNull LinearLayout addMember,
      @NonNull View bottomDivider, @NonNull View bottomDivider2,
      @NonNull EditText editTextDescription, @NonNull TextInputLayout editTextDescriptionWrapper,
      @NonNull EditText editTextName1, @NonNull TextInputLayout editTextNameWrapper,
      @NonNull FragmentContainerView fragmentContainerView, @NonNull LinearLayout members,
      @NonNull SwitchCompat privacySwitch, @NonNull TextView privacySwitchDescription,
      @NonNull View topDivider) {
    this.rootView = rootView;
    this.activityManageTeam = activityManageTeam;
    this.addMember = addMember;
    this.bottomDivider = bottomDivider;
    this.bottomDivider2 = bottomDivider2;
    this.editTextDescription = editTextDescription;
    this.editTextDescriptionWrapper = editTextDescriptionWrapper;
    this.editTextName1 = editTextName1;
    this.editTextNameWrapper = editTextNameWrapper;
    this.fragmentContainerView = fragmentContainerView;
    this.members = members;
    this.privacySwitch = privacySwitch;
    this.privacySwitchDescription = privacySwitchDescription;
    this.topDivider = topDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageTeamBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and nothing is attached;
    // this suits a layout that will become an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because inflating with true would return the parent
    // rather than the layout's root. The parent serves only to build the root's layout params, and
    // attaching happens separately below, so bind always receives the root itself.
    View root = inflater.inflate(R.layout.activity_manage_team, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws NullPointerException
    // after the layout is already inflated.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageTeamBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id in id before searching, so a break leaves id holding the first view
    // not found; views are checked in the order of the fields, add_member first and top_divider
    // last.
    missingId: {
      // Casts the root before any lookup; a root that is not a ConstraintLayout fails here with
      // ClassCastException instead of the missing-view error.
      ConstraintLayout activityManageTeam = (ConstraintLayout) rootView;

      id = R.id.add_member;
      // findChildViewById searches the views beneath rootView and returns null when none has this
      // id. The generic result is checked against the variable's type, so a view of another class
      // under this id throws ClassCastException.
      LinearLayout addMember = ViewBindings.findChildViewById(rootView, id);
      if (addMember == null) {
        break missingId;
      }

      id = R.id.bottom_divider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.bottom_divider2;
      View bottomDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider2 == null) {
        break missingId;
      }

      id = R.id.editTextDescription;
      EditText editTextDescription = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescription == null) {
        break missingId;
      }

      id = R.id.editTextDescriptionWrapper;
      TextInputLayout editTextDescriptionWrapper = ViewBindings.findChildViewById(rootView, id);
      if (editTextDescriptionWrapper == null) {
        break missingId;
      }

      id = R.id.editTextName1;
      EditText editTextName1 = ViewBindings.findChildViewById(rootView, id);
      if (editTextName1 == null) {
        break missingId;
      }

      id = R.id.editTextNameWrapper;
      TextInputLayout editTextNameWrapper = ViewBindings.findChildViewById(rootView, id);
      if (editTextNameWrapper == null) {
        break missingId;
      }

      id = R.id.fragment_container_view;
      FragmentContainerView fragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainerView == null) {
        break missingId;
      }

      id = R.id.members;
      LinearLayout members = ViewBindings.findChildViewById(rootView, id);
      if (members == null) {
        break missingId;
      }

      id = R.id.privacy_switch;
      SwitchCompat privacySwitch = ViewBindings.findChildViewById(rootView, id);
      if (privacySwitch == null) {
        break missingId;
      }

      id = R.id.privacy_switch_description;
      TextView privacySwitchDescription = ViewBindings.findChildViewById(rootView, id);
      if (privacySwitchDescription == null) {
        break missingId;
      }

      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view, so every public field of the new holder
      // is non-null.
      return new ActivityManageTeamBinding((ConstraintLayout) rootView, activityManageTeam,
          addMember, bottomDivider, bottomDivider2, editTextDescription,
          editTextDescriptionWrapper, editTextName1, editTextNameWrapper, fragmentContainerView,
          members, privacySwitch, privacySwitchDescription, topDivider);
    }
    // getResourceName turns the numeric id into its full name, for example
    // com.torlarex.teleconsole:id/top_divider, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means a layout without a required view breaks at bind time, not later at the
    // view's first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
