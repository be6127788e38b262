/*
 * Supplies RxJava functions that expand alert data into a stream of single alerts, drop alerts
 * that have expired or fall below a severity floor, and reduce what is left to one alert. Their
 * types fit flatMap, filter and reduce in that order. The enum has no constants and only holds
 * these static members.
 */
package com.obdaro.mlndata.weather.service.util;

import com.obdaro.mlndata.weather.service.data.v1.Alert;
import com.obdaro.mlndata.weather.service.data.v1.AlertData;
import com.obdaro.mlndata.weather.service.data.v1.AlertSeverity;

import org.threeten.bp.ZonedDateTime;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public enum Alerts
{
    /**
     * With no constants, the enum can never be instantiated.
     */
    ;

    public static Func1<AlertData, Observable<Alert>> EXTRACT_ALERTS = new Func1<AlertData, Observable<Alert>>()
    {
        @Override
        public Observable<Alert> call(final AlertData alertData)
        {
            return Observable.from(alertData.getAlerts());
        }
    };

    public static Func1<Alert, Boolean> filterExpiredAlerts(final ZonedDateTime referencetime)
    {
        return new Func1<Alert, Boolean>()
        {
            @Override
            public Boolean call(final Alert input)
            {
                // Parsing throws if the expiry string is not a zoned ISO date-time, and that error
                // reaches the stream as onError.
                final ZonedDateTime expiredTime = ZonedDateTime.parse(input.getExpires().getTimestampInLocalTimezone());
                // The comparison is strict, so an alert that expires exactly at the reference time
                // is dropped.
                return referencetime.isBefore(expiredTime);
            }
        };
    }

    public static Func1<Alert, Boolean> filterMinimumSeverity(final AlertSeverity minimumServerity)
    {
        return new Func1<Alert, Boolean>()
        {
            @Override
            public Boolean call(final Alert input)
            {
                // This relies on declaration order in AlertSeverity, so reordering its constants
                // changes which alerts pass.
                return input.getSeverity().ordinal() >= minimumServerity.ordinal();
            }
        };
    }

    public static Func2<Alert, Alert, Alert> GET_MOST_IMPORTANT = new Func2<Alert, Alert, Alert>()
    {
        @Override
        public Alert call(final Alert currentMost, final Alert newContender)
        {
            // The current alert wins only when compareTo is strictly positive.
            if (currentMost.compareTo(newContender) > 0)
            {
                return currentMost;
            }
            return newContender; //ties go to the newer contender
        }
    };
}
