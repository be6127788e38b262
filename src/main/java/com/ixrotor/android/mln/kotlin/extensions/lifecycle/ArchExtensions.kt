/*
 * Returns a mediator that relays a data source's values only while a Boolean source is true,
 * attaching the data source on true and detaching it on false.
 */
package com.ixrotor.android.mln.kotlin.extensions.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations

/**
 * Forwards values of [data] only while this source is `true`.
 */
fun <T> LiveData<Boolean>.gate(data: LiveData<T>): LiveData<T> {
  val mediator = MediatorLiveData<T>()

  // Filtering out repeated values stops the same data source from being added again with a new
  // observer, which MediatorLiveData rejects.
  mediator.addSource(Transformations.distinctUntilChanged(this), object : Observer<Boolean> {
    override fun onChanged(ready: Boolean) = if (ready) {
      mediator.addSource(data, object : Observer<T> {
        override fun onChanged(value: T) {
          mediator.value = value
        }

      })
    } else {
      mediator.removeSource(data)
    }
  })

  return mediator
}
