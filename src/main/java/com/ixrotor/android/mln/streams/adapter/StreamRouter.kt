/*
 * Groups routing callbacks for StreamData: removing an item, accepting or dismissing one, and
 * moving one item onto another.
 */
package com.ixrotor.android.mln.streams.adapter

interface StreamRouter {
    interface Remover : StreamRouter {
        fun removeData(data: StreamData)
    }

    interface Acceptor : StreamRouter {
        fun acceptData(data: StreamData)

        fun dismissData(data: StreamData)
    }

    interface Mover : StreamRouter {
        fun moveData(source: StreamData, target: StreamData)
    }
}
