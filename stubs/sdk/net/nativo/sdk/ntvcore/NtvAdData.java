// Stand-in for the Nativo ads SDK (not served): every ad request answers onFail (no fill).
package net.nativo.sdk.ntvcore;

import org.json.JSONObject;

/** An ad read from its JSON content; an ad made from null content is empty (no fill). */
public class NtvAdData {
    public enum NtvAdType { NATIVE, CLICK_OUT }

    public enum NtvAdTemplateType { NATIVE, VIDEO }

    private final JSONObject rawContent;
    private String sectionUrl;

    private NtvAdData(JSONObject content) {
        rawContent = content != null ? content : new JSONObject();
        sectionUrl = rawContent.optString("sectionUrl", null);
    }

    public static NtvAdData initWithAdContent(JSONObject content) { return new NtvAdData(content); }

    public JSONObject getRawContent() { return rawContent; }

    public boolean isAdContentAvailable() { return rawContent.length() > 0; }

    public NtvAdType getAdType() {
        try {
            return NtvAdType.valueOf(rawContent.optString("adType"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getSectionUrl() { return sectionUrl; }

    public void setSectionUrl(String sectionUrl) { this.sectionUrl = sectionUrl; }

    public String getTitle() { return rawContent.optString("title"); }

    public String getPreviewText() { return rawContent.optString("previewText"); }

    public String getPreviewImageURL() { return rawContent.optString("previewImageURL"); }

    public String getAuthorName() { return rawContent.optString("authorName"); }

    public String getAuthorImageURL() { return rawContent.optString("authorImageURL"); }

    public String getSponsoredArticleURL() { return rawContent.optString("sponsoredArticleURL"); }
}
