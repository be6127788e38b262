/*
 * Marks an object as one item of a stream, identified by getId. The nested interfaces are optional
 * capabilities that an item class may add, and each is read by whatever part of the stream handles
 * that concern.
 */
package com.ixrotor.android.mln.streams.adapter;

/**
 * One item of a stream; the optional nested interfaces describe how the stream may treat it.
 */
public interface StreamData {

    String getId();

    /** Wide items take every column of a grid. */
    interface Spannable {
        boolean isWide();
    }

    /** Items whose width may be flipped to even out a row of narrow items. */
    interface Flexible extends Spannable {
        boolean isFlexible();

        void setWide(boolean wide);
    }

    interface Movable {
        boolean isMovable();
    }

    /** Items a StreamRouter.Remover may take out of the stream. */
    interface RouterRemovable {
        boolean isRemovable();
    }

    /** Items that can leave the stream through the Remover they were given. */
    interface Removable {
    }

    interface Remover {
        void remove(StreamData data);
    }

    /** Items next to which nothing may be inserted, in the given direction. */
    interface Guardable {
        Direction getGuardingDirection();

        enum Direction {
            NONE,
            PREVIOUS,
            NEXT
        }
    }

    /** Items holding resources that must be released. */
    interface Destroyable {
        void destroy();
    }
}
