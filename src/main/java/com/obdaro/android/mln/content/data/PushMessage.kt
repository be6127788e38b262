package com.obdaro.android.mln.content.data

/** A push notification as received, handed to the alert monitors. */
data class PushMessage(val type: PushType, val message: String? = null)
