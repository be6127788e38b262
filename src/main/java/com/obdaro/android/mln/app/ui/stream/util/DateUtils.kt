package com.obdaro.android.mln.app.ui.stream.util

import android.content.res.Resources
import com.obdaro.android.mln.R
import java.util.Locale
import kotlin.jvm.JvmStatic
import kotlin.math.floor
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

object DateUtils {
    
    private const val ONE_DAY_IN_SECONDS = 86400
    private const val ONE_HOUR_IN_SECONDS = 3600
    private const val ONE_MINUTE_IN_SECONDS = 60
    private const val ONE_SECOND_IN_MS = 1000
    
    /**
     * Calculate the time range of the given date from now.
     *
     * @param dateEpoch Date in milliseconds to calculate the time delta from
     * @return String in a form of now, x minutes/hours ago, yesterday, day of the week, or the date.
     */
    @JvmStatic
    fun formatElapsedTime(resources: Resources, dateEpoch: Long): String {
        val timeMillis = System.currentTimeMillis()
        val timeDiffSecs: Long = (timeMillis - dateEpoch) / ONE_SECOND_IN_MS
        // Days are floored: 86399 seconds is day 0 and shows hours, 86400 seconds is day 1 and
        // shows the yesterday label.
        val timeDiffDays = floor(timeDiffSecs.toDouble() / ONE_DAY_IN_SECONDS).toInt()
        // Zero means no date, checked before the future test so it yields an empty string instead
        // of the future label.
        if (dateEpoch == 0L) return ""
        if (dateEpoch < 1 || timeMillis <= dateEpoch) {
            return resources.getString(R.string.date_format_the_future)
        }
        if (timeDiffDays > 0) {

            // format date of this past week to day of the week. e.g. "Wed"
            // older than a week -> "MM/dd/yyyy"
            return DateTimeFormatter.ofPattern(when (timeDiffDays) {
                // The label is quoted so the formatter prints it literally rather than reading its
                // letters as pattern symbols.
                1 -> "'${resources.getString(R.string.date_format_yesterday)}' h:mm a"
                in 2..7 -> "EEE h:mm a"
                else -> "MM/dd/yyyy"
            }).withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(dateEpoch))
        } else if (timeDiffSecs in 0..ONE_MINUTE_IN_SECONDS) {
            return resources.getString(R.string.date_format_now)
        } else if (timeDiffSecs in ONE_MINUTE_IN_SECONDS..ONE_HOUR_IN_SECONDS) {
            val minuteCount = floor(timeDiffSecs.toDouble() / ONE_MINUTE_IN_SECONDS).toInt()
            return resources.getQuantityString(R.plurals.date_format_minutes_ago, minuteCount, minuteCount)
        } else {
            // Reached for 3601 to 86399 seconds, giving 1 to 23 hours.
            val hourCount = floor(timeDiffSecs.toDouble() / ONE_HOUR_IN_SECONDS).toInt()
            return resources.getQuantityString(R.plurals.date_format_hours_ago, hourCount, hourCount)
        }
    }

    /**
     * Return full date format. e.g. "August 10"
     */
    @JvmStatic
    fun getFullDate(dateEpoch: Instant): String {
        return DateTimeFormatter.ofPattern("MMMM dd").withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault()).format(dateEpoch)
    }

    /**
     * Return time in h:mm a format. e.g. 1:30 AM
     */
    @JvmStatic
    fun getTimeOfDay(dateEpoch: Long): String {
        return DateTimeFormatter.ofPattern("h:mm a").withLocale(Locale.getDefault())
            .withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(dateEpoch))
    }

    /**
     * This formatter formats the date in a specific order:
     *
     * If the day matches the current day, it will return "Today"
     * If the day matches yesterday, it will return "Yesterday"
     * Otherwise it will return the full date (e.g August 10)
     */
    @JvmStatic
    fun formatNotificationDateTopper(
        resources: Resources, zonedDateTime: ZonedDateTime
    ): String {
        // Truncating to days gives local midnight, so today means since midnight, not the last 24
        // hours.
        val today = Instant.now().atZone(ZoneOffset.systemDefault()).truncatedTo(ChronoUnit.DAYS)
        val yesterday = today.minus(1L, ChronoUnit.DAYS)
        
        return when {
            zonedDateTime.isEqual(today) || zonedDateTime.isAfter(today) -> {
                resources.getString(R.string.date_format_today).uppercase(Locale.getDefault())
            }
            
            // Only reached when the time is before today's midnight, so this covers the previous
            // local day alone.
            zonedDateTime.isEqual(yesterday) || zonedDateTime.isAfter(yesterday) -> {
                resources.getString(R.string.date_format_yesterday).uppercase(Locale.getDefault())
            }
            
            else -> {
                getFullDate(zonedDateTime.toInstant())
            }
        }
    }
}
