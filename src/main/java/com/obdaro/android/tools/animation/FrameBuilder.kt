/*
 * Describes one segment of a keyframe timeline: a start frame, an optional end frame, an optional
 * interpolator and, in the Int or Float subclass, its values. Fluent calls fill these fields. A
 * value call ends the chain through build, which passes the segment to the timeline's addFrame and
 * returns the timeline for further chaining. addFrame then calls back getStartFrame and
 * getEndFrame with scene fractions to make the Keyframe objects.
 */
package com.obdaro.android.tools.animation

import android.animation.Keyframe
import android.view.animation.Interpolator
import com.obdaro.android.tools.animation.TimelineBuilder.FloatTimeline

abstract class FrameBuilder<T : TimelineBuilder> private constructor(private val timelineBuilder: T, private val startFrame: Int) {
    private var interpolator: Interpolator? = null
    /**
     * Stays NO_FRAME unless over or till is called, and in that case addFrame adds only the start
     * keyframe.
     */
    private var endFrame = KeyFrameSceneBuilder.NO_FRAME


    /**
     * The frame count is relative: from start frame 10, over(5) gives end frame 15. Calls to this
     * and setEndFrame overwrite each other, so the last one wins.
     */
    protected fun setDuration(frames: Int) {
        endFrame = startFrame + frames
    }

    protected fun setEndFrame(endFrame: Int) {
        this.endFrame = endFrame
    }

    protected fun setInterpolator(interpolator: Interpolator?) {
        this.interpolator = interpolator
    }

    /**
     * Must run after every setter, since addFrame reads the values at once to build the keyframes.
     * A second build would add the segment's keyframes again.
     */
    protected fun build(): T {
        timelineBuilder.addFrame(this, startFrame, endFrame, interpolator)
        return timelineBuilder
    }

    /**
     * Given a fraction from convertFrame, these make the keyframes at the segment's start and end.
     */
    internal abstract fun getStartFrame(fraction: Float): Keyframe
    internal abstract fun getEndFrame(fraction: Float): Keyframe

    class IntBuilder internal constructor(timelineBuilder: TimelineBuilder.IntTimeline, startFrame: Int) : FrameBuilder<TimelineBuilder.IntTimeline>(timelineBuilder, startFrame) {
        private var startValue = 0
        private var endValue = 0

        fun over(frames: Int): IntBuilder {
            setDuration(frames)
            return this
        }

        fun till(endFrame: Int): IntBuilder {
            setEndFrame(endFrame)
            return this
        }

        fun interpolator(interpolator: Interpolator): IntBuilder {
            setInterpolator(interpolator)
            return this
        }

        /**
         * Sets both ends to the same value, so with an end frame the value holds steady across the
         * segment.
         */
        fun value(value: Int): TimelineBuilder.IntTimeline {
            startValue = value
            endValue = value
            return build()
        }

        fun value(startValue: Int, endValue: Int): TimelineBuilder.IntTimeline {
            this.startValue = startValue
            this.endValue = endValue
            return build()
        }

        override fun getStartFrame(fraction: Float): Keyframe = Keyframe.ofInt(fraction, startValue)

        override fun getEndFrame(fraction: Float): Keyframe = Keyframe.ofInt(fraction, endValue)
    }

    class FloatBuilder internal constructor(timelineBuilder: FloatTimeline, startFrame: Int) : FrameBuilder<FloatTimeline>(timelineBuilder, startFrame) {
        private var startValue = 0f
        private var endValue = 0f

        fun over(frames: Int): FloatBuilder {
            setDuration(frames)
            return this
        }

        fun till(endFrame: Int): FloatBuilder {
            setEndFrame(endFrame)
            return this
        }

        fun interpolator(interpolator: Interpolator): FloatBuilder {
            setInterpolator(interpolator)
            return this
        }

        fun value(value: Float): FloatTimeline {
            startValue = value
            endValue = value
            return build()
        }

        fun value(startValue: Float, endValue: Float): FloatTimeline {
            this.startValue = startValue
            this.endValue = endValue
            return build()
        }

        override fun getStartFrame(fraction: Float): Keyframe = Keyframe.ofFloat(fraction, startValue)
        override fun getEndFrame(fraction: Float): Keyframe = Keyframe.ofFloat(fraction, endValue)
    }

}
