/*
 * Holds one raw click action from the article JSON, a screen type and a content uri, each possibly
 * null; ClickAction.fromData chooses among them.
 */
package com.obdaro.mlndata.content.data;

import com.google.gson.annotations.Expose;

public class ClickActionData {
    @Expose
    private String screenType;
    @Expose
    private String contentUri;

    public String getScreenType() {
        return screenType;
    }

    public String getContentUri() {
        return contentUri;
    }
}
