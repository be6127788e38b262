/*
 * Models a subcategory as read from JSON and supplies the feed paths its articles come from.
 * Boolean flags are boxed so that a missing value can default to true, and lists default to empty.
 * The type string maps to a SubcategoryType, with unrecognized strings giving UNKNOWN. The parent
 * link is not part of the JSON: Category.withSubcategories sets it, and until then it is null.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.data.PushData;
import com.obdaro.mlndata.content.data.PushInfo;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;

import java.util.List;

public class Subcategory implements ContentStructureElement, FeedPathProvider {
    @Expose
    private String id;
    @Expose
    private String name;
    @Expose
    private String type;
    @Expose
    private String description;
    @Expose
    private String imageUrl;
    /**
     * A primitive, so a missing count reads as 0.
     */
    @Expose
    private int itemCount;
    @Expose
    private Boolean metered;
    @Expose
    private Boolean adEnabled;
    @Expose
    private Boolean live;
    @Expose
    private List<String> deviceTypes;
    @Expose
    private List<String> paths;
    @Expose
    private PushData push;

    /**
     * Transient, so Gson skips it, which also avoids a loop between category and subcategory when
     * serializing. It is package-private, so only Category sets it.
     */
    transient Category parent;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Category getParent() {
        return parent;
    }

    public SubcategoryType getSubcategoryType() {
        return SubcategoryType.getType(type);
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The subcategory's own image, else its category's.
     */
    public String getDefaultImage() {
        // Example: with no own image and a parent image set, the result is the parent's image;
        // with no own image and no parent, it is null.
        return imageUrl != null || parent == null ? imageUrl : parent.getImageUrl();
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Metered by the paywall unless the data says false.
     */
    public boolean isMetered() {
        return metered == null || metered;
    }

    /**
     * Ads show unless the data says false.
     */
    public boolean isAdEnabled() {
        return adEnabled == null || adEnabled;
    }

    /**
     * Live unless the data says false.
     */
    public boolean isLive() {
        return live == null || live;
    }

    public List<String> getDeviceTypes() {
        return deviceTypes != null ? deviceTypes : ImmutableList.<String>of();
    }

    @Override
    public List<String> getPaths() {
        return paths != null ? paths : ImmutableList.<String>of();
    }

    @Override
    public PushInfo getPushInfo() {
        return PushData.toPushInfo(push);
    }
}
