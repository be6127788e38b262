/*
 * Builds a paywall meter message from a MeterStatus and shows it in a FloatingSnackbar along with
 * a call-to-action label. The remaining count is limit minus count, and the reset time is
 * formatted in the device's current zone and locale. The string resource is parsed as legacy HTML
 * before display.
 */
package com.obdaro.android.mln.articles.paywall

import android.content.Context

import androidx.core.text.HtmlCompat

import com.obdaro.android.mln.R
import com.obdaro.paywall.meter.MeterStatus
import com.ixrotor.android.mln.views.utils.FloatingSnackbar

import java.util.Locale

import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

object MeterStatusUtil {
    private var dateFormat = DateTimeFormatter.ofPattern("MM/dd/yyy")

    @JvmStatic
    fun show(context: Context, snackbar: FloatingSnackbar, meterStatus: MeterStatus) {
        // With a limit of 10 and a count of 3, the message reports 7 of 10 remaining.
        val remaining = meterStatus.limit - meterStatus.count
        val total = meterStatus.limit

        // Reassigns the shared formatter on every call so it picks up the current zone and locale.
        dateFormat = dateFormat
                .withZone(ZoneId.systemDefault())
                .withLocale(Locale.getDefault())

        val date = dateFormat.format(meterStatus.reset)
        val statusMessage = context.getString(R.string.paywall_meter_status, remaining, total, date)

        val formattedStatusMessage = HtmlCompat.fromHtml(statusMessage, HtmlCompat.FROM_HTML_MODE_LEGACY)

        val ctaMessage = context.getString(R.string.paywall_meter_cta)

        snackbar.show(formattedStatusMessage, ctaMessage)
    }
}
