/*
 * Wraps the fragment_choose_mailboxes layout, whose only bound view is its FrameLayout root. The
 * binding therefore has no child fields to look up. inflate creates the layout and bind only
 * checks for null and casts.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for
 * {@code fragment_choose_mailboxes.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class FragmentChooseMailboxesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  // Private, so the only way in is bind, which rejects a null root.
  private FragmentChooseMailboxesBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseMailboxesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseMailboxesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_choose_mailboxes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseMailboxesBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation. Without this check a null root would pass the cast and yield
    // a binding whose getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There are no children to look up. A root that is not a FrameLayout fails here with
    // ClassCastException.
    return new FragmentChooseMailboxesBinding((FrameLayout) rootView);
  }
}
