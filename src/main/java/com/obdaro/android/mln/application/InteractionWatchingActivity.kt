/*
 * Keeps a list of listeners and forwards each onUserInteraction call to every one of them in the
 * order they were added. The list is emptied on destroy so no listener stays referenced past the
 * activity's life.
 */
package com.obdaro.android.mln.application

import timber.log.Timber

abstract class InteractionWatchingActivity : AudioEnabledActivity() {

    interface InteractionListener {
        fun onUserInteraction()
    }

    /**
     * Holds no duplicates; membership is checked by equals before adding or removing.
     */
    private val listeners = arrayListOf<InteractionListener>()

    fun addInteractionListener(listener: InteractionListener) {
        // A second add of the same listener is ignored with a warning, so it is never called twice
        // per interaction.
        if (listeners.indexOf(listener) < 0)
            listeners.add(listener)
        else Timber.w("Attempting to add ${listener.javaClass.simpleName} twice")
    }

    fun removeInteractionListener(listener: InteractionListener) {
        if (listeners.indexOf(listener) >= 0)
            listeners.remove(listener)
        else Timber.w("Attempting to remove ${listener.javaClass.simpleName} but isn't in the list.")
    }

    private fun clearInteractionListeners() {
        listeners.clear()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()

        listeners.forEach { it.onUserInteraction() }
    }

    override fun onDestroy() {
        super.onDestroy()

        // This runs after super.onDestroy, so parent classes tear down first.
        clearInteractionListeners()
    }
}
