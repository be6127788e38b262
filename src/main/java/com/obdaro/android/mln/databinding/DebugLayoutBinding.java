/*
 * Binds the debug layout: two switches and an information text inside a ScrollView root, which is
 * also exposed as debugScroll. Inflation always happens detached, with optional manual attachment,
 * and then goes through bind. bind finds each required ID in order and throws a
 * NullPointerException naming the first one absent.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class DebugLayoutBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Switch debugEnabledSwitch;

  @NonNull
  public final TextView debugInformation;

  /**
   * The same object as the root; bind casts the root rather than searching for it.
   */
  @NonNull
  public final ScrollView debugScroll;

  @NonNull
  public final Switch webviewDebugSwitch;

  private DebugLayoutBinding(@NonNull ScrollView rootView, @NonNull Switch debugEnabledSwitch,
      @NonNull TextView debugInformation, @NonNull ScrollView debugScroll,
      @NonNull Switch webviewDebugSwitch) {
    this.rootView = rootView;
    this.debugEnabledSwitch = debugEnabledSwitch;
    this.debugInformation = debugInformation;
    this.debugScroll = debugScroll;
    this.webviewDebugSwitch = webviewDebugSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because attachment calls parent.addView.
   */
  @NonNull
  public static DebugLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.debug_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order debug_enabled_switch, debug_information, webview_debug_switch. If
   * both switches are missing, the message names debug_enabled_switch.
   */
  @NonNull
  public static DebugLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.debug_enabled_switch;
      Switch debugEnabledSwitch = rootView.findViewById(id);
      if (debugEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.debug_information;
      TextView debugInformation = rootView.findViewById(id);
      if (debugInformation == null) {
        break missingId;
      }

      // Casting the root needs no ID, so id stays at debug_information. A root that is not a
      // ScrollView throws ClassCastException at this point.
      ScrollView debugScroll = (ScrollView) rootView;

      id = R.id.webview_debug_switch;
      Switch webviewDebugSwitch = rootView.findViewById(id);
      if (webviewDebugSwitch == null) {
        break missingId;
      }

      return new DebugLayoutBinding((ScrollView) rootView, debugEnabledSwitch, debugInformation,
          debugScroll, webviewDebugSwitch);
    }
    // Reached only after a break, so id holds the first missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
