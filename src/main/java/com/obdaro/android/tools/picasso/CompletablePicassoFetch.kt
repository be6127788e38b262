/*
 * Wraps a Picasso prefetch of one image URL in an RxJava Completable that runs on the io
 * scheduler. The completable completes whether the download succeeds or fails, so callers can use
 * it to warm the cache without ever receiving an error.
 */
package com.obdaro.android.tools.picasso

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlin.jvm.JvmStatic
import rx.Completable
import rx.CompletableSubscriber
import rx.schedulers.Schedulers

class CompletablePicassoFetch private constructor(val imageUrl: String) : Completable.OnSubscribe {

    companion object {
        @JvmStatic
        fun fetch(imageUrl: String): Completable {
            return Completable.create(CompletablePicassoFetch(imageUrl))
                    .subscribeOn(Schedulers.io())
        }
    }

    override fun call(t: CompletableSubscriber) {
        Picasso.get()
                .load(imageUrl)
                .fetch(object : Callback {
                    override fun onSuccess() {
                        t.onCompleted()
                    }

                    override fun onError(e: Exception) {
                        // A failed fetch still completes, so subscribers cannot tell it apart from
                        // success.
                        t.onCompleted()
                    }
                })
    }
}
