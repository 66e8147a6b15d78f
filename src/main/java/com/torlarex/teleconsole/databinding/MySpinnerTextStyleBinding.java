/*
 * Binds a layout whose root is itself a TextView, so the whole binding is that single view.
 * inflate passes the new view to bind, which rejects null and casts the view to TextView.
 */
package com.torlarex.teleconsole.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torlarex.teleconsole.R;

public final class MySpinnerTextStyleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private MySpinnerTextStyleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static MySpinnerTextStyleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MySpinnerTextStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent so its layout params apply. The view is added to parent only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.my_spinner_text_style, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MySpinnerTextStyleBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently and give a binding with a null root. This check makes
    // that case throw at once.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextView.
    return new MySpinnerTextStyleBinding((TextView) rootView);
  }
}
