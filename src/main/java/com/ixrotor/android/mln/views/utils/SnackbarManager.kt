/*
 * Shows or dismisses a Material Snackbar through a boolean property, calling the Snackbar only
 * when the request differs from its current shown-or-queued state.
 */
package com.ixrotor.android.mln.views.utils

import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import kotlin.properties.Delegates

class SnackbarManager(val snackbar: Snackbar) {
  /**
   * The observer runs on every assignment, so a repeated show updates the text but skips
   * snackbar.show while it is shown or queued.
   */
  private var showing by
      Delegates.observable(snackbar.isShownOrQueued) { _, _, showing ->
        if (showing != snackbar.isShownOrQueued) {
          if (showing) {
            snackbar.show()
          } else if (!showing) {
            snackbar.dismiss()
          }
        }
      }

  fun show(message: String) {
    snackbar.setText(message)
    showing = true
  }
  fun show(message: CharSequence) {
    snackbar.setText(message)
    showing = true
  }
  fun show(@StringRes messageId: Int) {
    snackbar.setText(messageId)
    showing = true
  }
  fun dismiss() {
    showing = false
  }
}
