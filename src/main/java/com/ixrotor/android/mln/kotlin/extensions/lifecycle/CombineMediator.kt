package com.ixrotor.android.mln.kotlin.extensions.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Merges the result of two [LiveData] sources into a single type of [R].
 *
 * If [merge] returns `null` then the [Observer] is not notified.
 */
class CombineMediator<T, V, R>(
  first: LiveData<T>,
  second: LiveData<V>,
  merge: (T?, V?) -> R?
) : MediatorLiveData<R>() {

  /**
   * Each source's latest value is cached so either change can re-run merge with the other's last
   * value.
   */
  private var firstValue: T? = null
  private var secondValue: V? = null

  init {
    addSource(first, object : Observer<T> {
      override fun onChanged(newValue: T?) {
        firstValue = newValue
        // Before both sources emit, merge sees null for the missing side and may return null to
        // hold back emission.
        merge(firstValue, secondValue)?.let { value = it }
      }

    })

    addSource(second, object : Observer<V> {
      override fun onChanged(newValue: V?) {
        secondValue = newValue
        merge(firstValue, secondValue)?.let { value = it }
      }
    })
  }

}
