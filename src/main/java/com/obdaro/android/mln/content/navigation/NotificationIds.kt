package com.obdaro.android.mln.content.navigation

/**
 * Reordering or inserting constants changes every generated id.
 */
enum class NotificationIds {
    MLN_URI_INTENTS_TASK_STACK,

    MLN_PUSH_NOTIFICATION,

    MLN_DELETE_NOTIFICATION,

    AUDIO_NOTIFICATION,

    GROUP_STACK_NOTIFICATION,

    GROUP_STACK_DELETE_NOTIFICATION;

    // packs the enum ordinal into the high bits above the masked id
    @JvmOverloads
    fun getId(id: Int = 0): Int {
        // Ordinal sits above bit 20 and only the low 20 bits of id are kept, e.g.
        // MLN_PUSH_NOTIFICATION.getId(5) = (1 shl 20) + 5 = 1048581. Ids differing only above bit
        // 20 collide.
        return (ordinal shl ID_BITS) + (ID_MASK and id)
    }

    companion object {
        private const val ID_BITS = 20
        private const val ID_MASK = (1 shl ID_BITS) - 1
    }


}
