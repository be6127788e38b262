/*
 * Gathers keyframes for one animated property across a KeyFrameSceneBuilder scene and turns them
 * into an ObjectAnimator. Optional scene-wide start and end keyframes sit at fractions 0 and 1.
 * Segments added through at and a FrameBuilder supply the keyframes between them, in the order
 * their builds run. animator copies this list each time, so it can be called more than once.
 */
package com.obdaro.android.tools.animation

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.animation.Interpolator
import java.util.ArrayList

abstract class TimelineBuilder private constructor(private val master: KeyFrameSceneBuilder, private val startFrame: Keyframe?, private val endFrame: Keyframe?) {
    private val keyframes: MutableList<Keyframe> = mutableListOf()

    fun animator(target: Any, property: String): ObjectAnimator {
        val keyframes = createKeyList()
        return ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofKeyframe(property, *keyframes))
    }

    internal fun addFrame(builder: FrameBuilder<*>, startFrame: Int, endFrame: Int, interpolator: Interpolator?) {
        // convertFrame maps a frame to frame/totalFrames and throws IllegalArgumentException
        // outside 0..totalFrames-1. With 100 frames, frame 25 becomes 0.25 and frame 100 fails.
        val start = builder.getStartFrame(master.convertFrame(startFrame))
        // The end keyframe receives the interpolator, or the start keyframe when there is no end.
        if (interpolator != null && endFrame == KeyFrameSceneBuilder.NO_FRAME) {
            start.setInterpolator(interpolator)
        }
        keyframes.add(start)

        // The end keyframe is added only when over or till set an end frame.
        if (endFrame != KeyFrameSceneBuilder.NO_FRAME) {
            val end = builder.getEndFrame( master.convertFrame(endFrame))
            if (interpolator != null) {
                end.setInterpolator(interpolator)
            }
            keyframes.add(end)
        }
    }

    /**
     * Keyframes are not sorted here: the scene start goes first, the segments follow in insertion
     * order and the scene end goes last.
     */
    private fun createKeyList(): Array<Keyframe> {
        val list = ArrayList(keyframes)
        startFrame?.let {
            list.add(0, it)
        }
        endFrame?.let { list.add(it) }
        return list.toTypedArray()
    }


    class IntTimeline private constructor(master: KeyFrameSceneBuilder, startFrame: Keyframe?, endFrame: Keyframe?) : TimelineBuilder(master, startFrame, endFrame) {

        companion object {
            internal fun create(master: KeyFrameSceneBuilder, startValue: Int, endValue: Int): IntTimeline {
                // A startValue or endValue equal to NO_FRAME (-1) leaves that scene-wide keyframe
                // out.
                val start = when (startValue) {
                    KeyFrameSceneBuilder.NO_FRAME -> null
                    else -> Keyframe.ofInt(0f, startValue)
                }

                val end = when (endValue) {
                    KeyFrameSceneBuilder.NO_FRAME -> null
                    else -> Keyframe.ofInt(1f, endValue)
                }

                return IntTimeline(master, start, end)
            }
        }

        /**
         * Each call makes a fresh segment builder starting at frame. The segment joins this
         * timeline only when its value call runs.
         */
        internal fun at(frame: Int): FrameBuilder.IntBuilder {
            return FrameBuilder.IntBuilder(this, frame)
        }
    }

    class FloatTimeline private constructor(master: KeyFrameSceneBuilder, startFrame: Keyframe?, endFrame: Keyframe?) : TimelineBuilder(master, startFrame, endFrame) {

        companion object {
            internal fun create(master: KeyFrameSceneBuilder, startValue: Float, endValue: Float): FloatTimeline {
                val start = when (startValue) {
                    KeyFrameSceneBuilder.NO_FRAME.toFloat() -> null
                    else -> Keyframe.ofFloat(0f, startValue)
                }

                val end = when (endValue) {
                    KeyFrameSceneBuilder.NO_FRAME.toFloat() -> null
                    else -> Keyframe.ofFloat(1f, endValue)
                }

                return FloatTimeline(master, start, end)
            }
        }

        internal fun at(frame: Int): FrameBuilder.FloatBuilder {
            return FrameBuilder.FloatBuilder(this, frame)
        }
    }

}
