/*
 * Gives typed access to the color picker dialog's views: three labelled seek bars, a hex text
 * field with its prefix label, a swatch view and a set button, all under a RelativeLayout root.
 * Both inflate variants inflate the layout detached, attach it only if asked, and then call bind.
 * bind searches for each ID in turn and either returns a complete binding or throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;
import com.ixrotor.android.mln.views.LabeledSeekBar;

public final class DialogColorPickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LabeledSeekBar pickerBlueSeek;

  @NonNull
  public final LabeledSeekBar pickerGreenSeek;

  @NonNull
  public final EditText pickerHexEdit;

  @NonNull
  public final TextView pickerHexPrefix;

  @NonNull
  public final LabeledSeekBar pickerRedSeek;

  @NonNull
  public final Button pickerSetColor;

  @NonNull
  public final View pickerSwatch;

  private DialogColorPickerBinding(@NonNull RelativeLayout rootView,
      @NonNull LabeledSeekBar pickerBlueSeek, @NonNull LabeledSeekBar pickerGreenSeek,
      @NonNull EditText pickerHexEdit, @NonNull TextView pickerHexPrefix,
      @NonNull LabeledSeekBar pickerRedSeek, @NonNull Button pickerSetColor,
      @NonNull View pickerSwatch) {
    this.rootView = rootView;
    this.pickerBlueSeek = pickerBlueSeek;
    this.pickerGreenSeek = pickerGreenSeek;
    this.pickerHexEdit = pickerHexEdit;
    this.pickerHexPrefix = pickerHexPrefix;
    this.pickerRedSeek = pickerRedSeek;
    this.pickerSetColor = pickerSetColor;
    this.pickerSwatch = pickerSwatch;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no parent layout parameters and is not attached.
   */
  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent with a null parent fails at addView, so callers that attach must supply
   * the parent.
   */
  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookup order is blue, green, hex edit, hex prefix, red, set button, swatch, which follows
   * the field names alphabetically and not the colour order. If both the red and blue seek bars
   * are missing, the error names picker_blue_seek, because blue is checked first.
   */
  @NonNull
  public static DialogColorPickerBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so a break leaves it on the ID that failed.
    int id;
    missingId: {
      id = R.id.picker_blue_seek;
      LabeledSeekBar pickerBlueSeek = rootView.findViewById(id);
      if (pickerBlueSeek == null) {
        break missingId;
      }

      id = R.id.picker_green_seek;
      LabeledSeekBar pickerGreenSeek = rootView.findViewById(id);
      if (pickerGreenSeek == null) {
        break missingId;
      }

      id = R.id.picker_hex_edit;
      EditText pickerHexEdit = rootView.findViewById(id);
      if (pickerHexEdit == null) {
        break missingId;
      }

      id = R.id.picker_hex_prefix;
      TextView pickerHexPrefix = rootView.findViewById(id);
      if (pickerHexPrefix == null) {
        break missingId;
      }

      id = R.id.picker_red_seek;
      LabeledSeekBar pickerRedSeek = rootView.findViewById(id);
      if (pickerRedSeek == null) {
        break missingId;
      }

      id = R.id.picker_set_color;
      Button pickerSetColor = rootView.findViewById(id);
      if (pickerSetColor == null) {
        break missingId;
      }

      id = R.id.picker_swatch;
      View pickerSwatch = rootView.findViewById(id);
      if (pickerSwatch == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all seven lookups succeed, so a root of the
      // wrong type throws ClassCastException only when every ID exists.
      return new DialogColorPickerBinding((RelativeLayout) rootView, pickerBlueSeek,
          pickerGreenSeek, pickerHexEdit, pickerHexPrefix, pickerRedSeek, pickerSetColor,
          pickerSwatch);
    }
    // Turns the failing numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
