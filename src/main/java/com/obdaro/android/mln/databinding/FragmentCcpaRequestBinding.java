/*
 * Binds the fragment_ccpa_request layout: a form inside a ScrollView root with name, email and
 * state inputs and their titles, a radio group with access and delete options, a send button, and
 * ConstraintLayout helpers (two Guidelines and a Barrier). inflate builds the tree and hands it to
 * bind, which finds sixteen children by id and builds the object only when all are present. The
 * scrollview field needs no lookup because it is the root itself, so getRoot and scrollview return
 * the same object.
 */
package com.obdaro.android.mln.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.obdaro.android.mln.R;

public final class FragmentCcpaRequestBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Found by id and typed as ConstraintLayout, so it is a descendant of the ScrollView root, not
   * the root itself.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final EditText email;

  @NonNull
  public final TextView emailTitle;

  @NonNull
  public final EditText fname;

  /**
   * Guidelines and Barriers are ConstraintLayout positioning helpers that draw nothing. They are
   * still required here, so a missing one makes binding fail just as a missing input field would.
   */
  @NonNull
  public final Guideline leftInset;

  @NonNull
  public final EditText lname;

  @NonNull
  public final Barrier nameBarrier;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final RadioButton requestAccess;

  @NonNull
  public final RadioButton requestDelete;

  @NonNull
  public final RadioGroup requestGroup;

  @NonNull
  public final TextView requestLabel;

  @NonNull
  public final Guideline rightInset;

  /**
   * Holds the same object as rootView, exposed a second time under this name.
   */
  @NonNull
  public final ScrollView scrollview;

  @NonNull
  public final Button send;

  @NonNull
  public final Spinner stateSelector;

  @NonNull
  public final TextView stateSelectorTitle;

  private FragmentCcpaRequestBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull EditText email,
      @NonNull TextView emailTitle, @NonNull EditText fname, @NonNull Guideline leftInset,
      @NonNull EditText lname, @NonNull Barrier nameBarrier, @NonNull TextView nameTitle,
      @NonNull RadioButton requestAccess, @NonNull RadioButton requestDelete,
      @NonNull RadioGroup requestGroup, @NonNull TextView requestLabel,
      @NonNull Guideline rightInset, @NonNull ScrollView scrollview, @NonNull Button send,
      @NonNull Spinner stateSelector, @NonNull TextView stateSelectorTitle) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.email = email;
    this.emailTitle = emailTitle;
    this.fname = fname;
    this.leftInset = leftInset;
    this.lname = lname;
    this.nameBarrier = nameBarrier;
    this.nameTitle = nameTitle;
    this.requestAccess = requestAccess;
    this.requestDelete = requestDelete;
    this.requestGroup = requestGroup;
    this.requestLabel = requestLabel;
    this.rightInset = rightInset;
    this.scrollview = scrollview;
    this.send = send;
    this.stateSelector = stateSelector;
    this.stateSelectorTitle = stateSelectorTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCcpaRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCcpaRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. The addView below does any attaching and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_ccpa_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCcpaRequestBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so the exception after this block names the first
    // view not found. For example, a layout missing only request_label passes the first eleven
    // lookups and then reports request_label.
    missingId: {
      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.email_title;
      TextView emailTitle = rootView.findViewById(id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.fname;
      EditText fname = rootView.findViewById(id);
      if (fname == null) {
        break missingId;
      }

      id = R.id.left_inset;
      Guideline leftInset = rootView.findViewById(id);
      if (leftInset == null) {
        break missingId;
      }

      id = R.id.lname;
      EditText lname = rootView.findViewById(id);
      if (lname == null) {
        break missingId;
      }

      id = R.id.name_barrier;
      Barrier nameBarrier = rootView.findViewById(id);
      if (nameBarrier == null) {
        break missingId;
      }

      id = R.id.name_title;
      TextView nameTitle = rootView.findViewById(id);
      if (nameTitle == null) {
        break missingId;
      }

      id = R.id.request_access;
      RadioButton requestAccess = rootView.findViewById(id);
      if (requestAccess == null) {
        break missingId;
      }

      id = R.id.request_delete;
      RadioButton requestDelete = rootView.findViewById(id);
      if (requestDelete == null) {
        break missingId;
      }

      id = R.id.request_group;
      RadioGroup requestGroup = rootView.findViewById(id);
      if (requestGroup == null) {
        break missingId;
      }

      id = R.id.request_label;
      TextView requestLabel = rootView.findViewById(id);
      if (requestLabel == null) {
        break missingId;
      }

      id = R.id.right_inset;
      Guideline rightInset = rootView.findViewById(id);
      if (rightInset == null) {
        break missingId;
      }

      // There is no lookup or null check here: the root is cast directly. Because id is not
      // changed, the only failure this line can cause is a ClassCastException for a non-ScrollView
      // root.
      ScrollView scrollview = (ScrollView) rootView;

      id = R.id.send;
      Button send = rootView.findViewById(id);
      if (send == null) {
        break missingId;
      }

      id = R.id.state_selector;
      Spinner stateSelector = rootView.findViewById(id);
      if (stateSelector == null) {
        break missingId;
      }

      id = R.id.state_selector_title;
      TextView stateSelectorTitle = rootView.findViewById(id);
      if (stateSelectorTitle == null) {
        break missingId;
      }

      // Casting rootView again gives the instance already held in scrollview, so the constructor
      // gets the same object twice.
      return new FragmentCcpaRequestBinding((ScrollView) rootView, constraintLayout, email,
          emailTitle, fname, leftInset, lname, nameBarrier, nameTitle, requestAccess, requestDelete,
          requestGroup, requestLabel, rightInset, scrollview, send, stateSelector, stateSelectorTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
