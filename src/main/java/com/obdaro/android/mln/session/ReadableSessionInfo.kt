package com.obdaro.android.mln.session

/**
 * The read-only view of a session that recorders receive when a session starts.
 */
interface ReadableSessionInfo
