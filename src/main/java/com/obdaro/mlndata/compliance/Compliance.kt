/*
 * Enumerates the compliance values, of which CCPA is the only named regime.
 */
package com.obdaro.mlndata.compliance

enum class Compliance {
    CCPA,
    NONE,
    UNKNOWN
}
