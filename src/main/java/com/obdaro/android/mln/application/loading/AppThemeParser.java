/*
 * Produces the AppThemeTinter that holds the app's tint color and icon-inversion flag.
 * fromSettings reads an optional JSON setting into the private ThemeData holder through Gson, lets
 * non-null override arguments win field by field, and falls back to the default color and
 * inversion when no tinter was built.
 */
package com.obdaro.android.mln.application.loading;

import android.graphics.Color;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.content.SettingRetriever;
import com.google.common.base.Strings;
import com.google.gson.annotations.Expose;
import com.ixrotor.android.mln.views.utils.AppThemeTinter;

public class AppThemeParser {


    /**
     * Builds the tinter from the JSON in the IN_APP_UI_TINT_COLOR setting, falling back to the
     * given defaults when it is absent or parses to null. A non-null overrideColorHex or
     * overrideInverted overrides the matching JSON field.
     */
    public static AppThemeTinter fromSettings(
            final SettingRetriever settingRetriever,
            final int defaultColor,
            final String overrideColorHex,
            final boolean defaultInverted,
            Boolean overrideInverted) {
        AppThemeTinter appThemeTinter = null;
        // The setting is consulted only when BuildConfig.TEST_MODE is true; otherwise appTint
        // stays null and the defaults are used.
        final String appTint = BuildConfig.TEST_MODE ?
                settingRetriever.getSettingForKey("IN_APP_UI_TINT_COLOR").orNull() :
                null;
        if (!Strings.isNullOrEmpty(appTint)) {
            final ThemeData theme = DataUtils.gson().fromJson(appTint, ThemeData.class);
            if (null != theme) {
                // Overrides are chosen per field, so JSON {"color":"#FF0000","inverted":true} with
                // a null overrideColorHex and overrideInverted false yields red with non-inverted
                // icons.
                final boolean invertedIcons = overrideInverted == null ? theme.inverted : overrideInverted;

                String colorHex = overrideColorHex == null ? theme.color : overrideColorHex;
                appThemeTinter = new AppThemeTinter(
                        Color.parseColor(colorHex),
                        invertedIcons);
            }
        }

        appThemeTinter = appThemeTinter == null ?
                new AppThemeTinter(defaultColor, defaultInverted) :
                appThemeTinter;

        return appThemeTinter;
    }

    private static class ThemeData {
        @Expose
        String color;
        @Expose
        boolean inverted;
    }
}
