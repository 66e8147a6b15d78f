/*
 * Wraps the fragment_search_chats layout: a results RecyclerView, a progress bar, a chats heading
 * and a not-found image and text, all on a ConstraintLayout root. bind looks up each child by id
 * and throws on the first one missing. It also exposes the root a second time through its own
 * field.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for
 * {@code fragment_search_chats.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class FragmentSearchChatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgResultsNotFound;

  // Refers to the same view as rootView; bind assigns it from the root rather than from a child
  // lookup.
  @NonNull
  public final ConstraintLayout outerContraintLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvContacts;

  @NonNull
  public final TextView txtChats;

  @NonNull
  public final TextView txtResultsNotFound;

  // Private. bind passes the root in twice, once as rootView and once as outerContraintLayout.
  private FragmentSearchChatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgResultsNotFound,
      @NonNull ConstraintLayout outerContraintLayout, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvContacts, @NonNull TextView txtChats,
      @NonNull TextView txtResultsNotFound) {
    this.rootView = rootView;
    this.imgResultsNotFound = imgResultsNotFound;
    this.outerContraintLayout = outerContraintLayout;
    this.progressBar = progressBar;
    this.rvContacts = rvContacts;
    this.txtChats = txtChats;
    this.txtResultsNotFound = txtResultsNotFound;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchChatsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, for a caller that attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchChatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false; the optional addView below does the attaching, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_search_chats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchChatsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.imgResultsNotFound;
      ImageView imgResultsNotFound = ViewBindings.findChildViewById(rootView, id);
      if (imgResultsNotFound == null) {
        break missingId;
      }

      // No lookup happens here because this view is the root itself, so it cannot be missing. id
      // is left unchanged, which means a later failure still reports the id whose lookup actually
      // failed.
      ConstraintLayout outerContraintLayout = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvContacts;
      RecyclerView rvContacts = ViewBindings.findChildViewById(rootView, id);
      if (rvContacts == null) {
        break missingId;
      }

      id = R.id.txtChats;
      TextView txtChats = ViewBindings.findChildViewById(rootView, id);
      if (txtChats == null) {
        break missingId;
      }

      id = R.id.txtResultsNotFound;
      TextView txtResultsNotFound = ViewBindings.findChildViewById(rootView, id);
      if (txtResultsNotFound == null) {
        break missingId;
      }

      // Reached only after all five child lookups succeeded. Both root-typed arguments are the
      // same object.
      return new FragmentSearchChatsBinding((ConstraintLayout) rootView, imgResultsNotFound,
          outerContraintLayout, progressBar, rvContacts, txtChats, txtResultsNotFound);
    }
    // Rebuilds the resource name from the id kept at the failing step, for example progressBar
    // when the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
