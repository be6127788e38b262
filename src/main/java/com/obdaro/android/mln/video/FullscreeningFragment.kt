/*
 * Declares how a fragment can handle a back press itself.
 */
package com.obdaro.android.mln.video

interface FullscreeningFragment {

    fun backPressed(): Boolean
}
