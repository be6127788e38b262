package com.obdaro.mlndata.compliance.geoip

import com.obdaro.mlndata.compliance.Compliance
import java.util.concurrent.TimeUnit
import rx.Observable

class GeoIpLookup(val provider: Provider){

    interface Provider {

        val geoRegion: Observable<GeoRegion>
    }

    /**
     * UNKNOWN, like any region not matched below, maps to Compliance.UNKNOWN.
     */
    enum class GeoRegion {
        CALIFORNIA,
        OTHER,
        UNKNOWN
    }

    /**
     * Provides an [Observable] of the [Compliance] areas that should be enabled for a user based on a IP level location lookup.
     * The [Observable] provides less than 1 second thanks to [timeout] before completing to prevent any unexpectedly long
     * running calls, and timeouts throw exceptions so [onErrorResumeNext] returns [UNKNOWN] in those cases.
     */
    fun lookupComplianceAreas(): Observable<Compliance> =
            provider.geoRegion
                    .timeout(1, TimeUnit.SECONDS)
                    .map { when (it) {
                        GeoRegion.CALIFORNIA -> Compliance.CCPA
                        GeoRegion.OTHER -> Compliance.NONE
                        else -> Compliance.UNKNOWN
                    } }
                    .single()
                    .onErrorResumeNext(Observable.just(Compliance.UNKNOWN))

    /**
     * Fallback when no provider config can be parsed; it always resolves to Compliance.UNKNOWN.
     */
    object NoProvider: Provider {
        override val geoRegion: Observable<GeoRegion>
            get() = Observable.just(GeoRegion.UNKNOWN)
    }

}
