/*
 * Rounds a location's latitude and longitude to a given number of decimal places, returning an
 * adjusted copy so the caller's Location is left unchanged.
 */
package com.obdaro.android.tools.data

import android.location.Location
import kotlin.jvm.JvmStatic
import kotlin.math.pow
import kotlin.math.roundToInt

object LocationUtils {
    @JvmStatic
    fun fuzLocationToPrecision(location: Location, decimalPrecision: Int): Location {
        check(decimalPrecision > 0) { "don't freakin call fuz with a negative precision you ass." }
        val fuzzed = Location(location)
        val coefficient = 10.0.pow(decimalPrecision.toDouble())
        // With precision 2 the coefficient is 100, so latitude 37.77493 becomes 3777.493, rounds
        // to 3777, and divides back to 37.77.
        val newLatitude = (fuzzed.latitude * coefficient).roundToInt() / coefficient
        val newLongitude = (fuzzed.longitude * coefficient).roundToInt() / coefficient
        fuzzed.latitude = newLatitude
        fuzzed.longitude = newLongitude
        return fuzzed
    }
}
