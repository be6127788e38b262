/*
 * Builds, on first access, an immutable list of key/value ad segments chosen by the constructor
 * flags, with NcAb before Adomik. Each Segment's value dispatches on its subclass: NcAb derives a
 * fixed name from a stable id, and Adomik rolls a random name.
 */
package com.obdaro.android.mln.ads.mediation

import com.obdaro.android.mln.application.MobileLocalNews
import com.google.common.collect.ImmutableList

/**
 * Builds the list of enabled ad targeting segments.
 */
class SegmentationManager(enableNcAbSegment: Boolean, enableAdomik: Boolean) {
    sealed class Segment(val key: String) {
        val value: String
            get() = when (this) {
                is NcAb -> segment
                is Adomik -> segment
            }

        class NcAb(stableId: Int) : Segment("nc_ab_seg") {
            val segment: String by lazy {
                // Computed once per instance. For example, 3 gives "seg03", and -1 or 10 gives
                // "seg_none".
                if (stableId < 0 || 9 < stableId) NC_AB_SEG_NONE else "$NC_AB_SEG$stableId"
            }

            companion object {
                private const val NC_AB_SEG = "seg0"
                private const val NC_AB_SEG_NONE = "seg_none"
            }
        }

        class Adomik : Segment("ad_group") {
            /**
             * A new roll happens on every read, so one instance can return different values.
             */
            val segment: String
                get() = computeSegmentName(Math.random())

            // Rolls below 0.09 are split into ad_ex0..ad_ex8, the next 1% form the buffer group
            internal fun computeSegmentName(roll: Double): String {
                // The roll is in [0,1). For example, 0.047 floors 4.7 to give "ad_ex4", 0.095
                // gives "ad_bc", and 0.5 gives "ad_opt".
                return if (roll < 0.09) {
                    "$ADOMIK_EX${Math.floor(100 * roll).toInt()}"
                } else {
                    if (roll < 0.1) {
                        ADOMIK_BC
                    } else {
                        ADOMIK_OPT
                    }
                }
            }

            companion object {
                private const val ADOMIK_BC = "ad_bc"
                private const val ADOMIK_EX = "ad_ex"
                private const val ADOMIK_OPT = "ad_opt"
            }
        }
    }

    /**
     * The list is built once, on first read.
     */
    val segments: List<Segment> by lazy {
        val segmentsBuilder: MutableList<Segment> = ArrayList()
        if (enableNcAbSegment) {
            segmentsBuilder.add(Segment.NcAb(MobileLocalNews.getStableSegmentId()))
        }
        if (enableAdomik) {
            segmentsBuilder.add(Segment.Adomik())
        }
        ImmutableList.copyOf(segmentsBuilder)
    }
}
