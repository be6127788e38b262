package com.obdaro.android.tools.animation

import com.google.common.base.Preconditions

class KeyFrameSceneBuilder
/**
 * @param totalFrames Total number of frames in the animation.
 */
constructor(val totalFrames: Int) {
    /**
     * Defines an interger based timeline.
     * @param startValue Optional initial value for the timeline.
     * @param endValue Optional final value for the timeline.
     * @return A new builder instance to complete this timeline.
     * @see .NO_FRAME to skip defining a start or end value
     */
    fun ofInts(startValue: Int, endValue: Int): TimelineBuilder.IntTimeline {
        return TimelineBuilder.IntTimeline.create(this, startValue, endValue)
    }

    /**
     * Defines a float based timeline.
     * @param startValue Optional initial value for the timeline.
     * @param endValue Optional final value for the timeline.
     * @return A new builder instance to complete this timeline.
     * @see .NO_FRAME to skip defining a start or end value
     */
    fun ofFloats(startValue: Float, endValue: Float): TimelineBuilder.FloatTimeline {
        return TimelineBuilder.FloatTimeline.create(this, startValue, endValue)
    }

    internal fun convertFrame(frame: Int): Float {
        // Valid frames run from 0 to totalFrames - 1, and anything else throws
        // IllegalArgumentException.
        Preconditions.checkArgument(frame >= 0 && totalFrames - 1 >= frame, "Unable to convert frame that is outside of the scene: " + frame)
        // The frame is divided by the total frame count. With 10 frames, frame 5 gives 0.5 and the
        // last frame gives 0.9, never 1.0. Multiplying by 1f first avoids integer division to 0.
        return 1f * frame / totalFrames
    }

    companion object {
        /**
         * Any start or end value equal to this sentinel is treated as absent.
         */
        var NO_FRAME = -1
    }
}
