/*
 * Holds a Gson-mapped content payload of native and HTML text plus two ad flags.
 */
package com.obdaro.mlndata.content.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// TODO: Can this be parsed in place of parsing each content type differently?
public class ParsedContentData {
    /**
     * The JSON key "native" is a Java keyword, so the name is mapped onto this field.
     */
    @Expose
    @SerializedName("native")
    private String nativeContent;

    @Expose
    private String html;

    @Expose
    private Boolean allowFoldAd;

    @Expose
    private Boolean allowFooterAd;

    public String getNativeContent() {
        return nativeContent;
    }

    public String getHtmlContent() {
        return html;
    }

    /**
     * A flag that is missing after parsing stays null and counts as allowed, so only an explicit
     * false disables the ad.
     */
    public boolean getAllowFoldAd() {
        return allowFoldAd == null || allowFoldAd;
    }

    public boolean getAllowFooterAd() {
        return allowFooterAd == null || allowFooterAd;
    }
}
