/*
 * Wraps the fragment_voicemails layout: a FrameLayout root with a text view, a LinearLayout of
 * controls and a button inside it. inflate creates the view and hands it to bind. bind maps the
 * layout's underscore ids to the camel-case fields and fails with the missing id's name if any
 * view is absent.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torlarex.teleconsole.R;

/**
 * {@link androidx.viewbinding.ViewBinding ViewBinding} for
 * {@code fragment_voicemails.xml}
 */
@SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "ArraysAsListWithZeroOrOneArgument"})
public final class FragmentVoicemailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button dummyButton;

  @NonNull
  public final TextView fullscreenContent;

  @NonNull
  public final LinearLayout fullscreenContentControls;

  // Private, so only bind creates instances, after all three lookups have succeeded.
  private FragmentVoicemailsBinding(@NonNull FrameLayout rootView, @NonNull Button dummyButton,
      @NonNull TextView fullscreenContent, @NonNull LinearLayout fullscreenContentControls) {
    this.rootView = rootView;
    this.dummyButton = dummyButton;
    this.fullscreenContent = fullscreenContent;
    this.fullscreenContentControls = fullscreenContentControls;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVoicemailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVoicemailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching; addView below attaches only on request and throws if
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_voicemails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVoicemailsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view, keeping its id for the error.
    int id;
    missingId: {
      // The ids here use underscores while the fields use camel case, for example
      // R.id.dummy_button is stored in dummyButton.
      id = R.id.dummy_button;
      Button dummyButton = ViewBindings.findChildViewById(rootView, id);
      if (dummyButton == null) {
        break missingId;
      }

      id = R.id.fullscreen_content;
      TextView fullscreenContent = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContent == null) {
        break missingId;
      }

      id = R.id.fullscreen_content_controls;
      LinearLayout fullscreenContentControls = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenContentControls == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root, matching the type getRoot returns.
      return new FragmentVoicemailsBinding((FrameLayout) rootView, dummyButton, fullscreenContent,
          fullscreenContentControls);
    }
    // id still holds the id of the failed lookup, so the message names, for example,
    // fullscreen_content_controls when the controls are missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
