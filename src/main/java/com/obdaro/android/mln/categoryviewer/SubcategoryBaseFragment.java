/*
 * Stores a category id and a subcategory id in the fragment's arguments and resolves them against
 * the content retriever's categories on every call, without caching. createArguments builds those
 * arguments from a uri. Subclasses name their type through getSubcatType and get a logging tag
 * from their class name.
 */
package com.obdaro.android.mln.categoryviewer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.uri.MlnUris;

import java.util.List;

/**
 * A tab of the category viewer. Its arguments name its category and subcategory by id; both are
 * looked up in the app's content when asked for.
 */
public abstract class SubcategoryBaseFragment extends Fragment {
    private static final String ARG_CATEGORY_ID = "SubcategoryBaseFragment.ARG_CATEGORY_ID";
    private static final String ARG_SUBCATEGORY_ID = "SubcategoryBaseFragment.ARG_SUBCATEGORY_ID";

    /** Arguments naming the first subcategory the uri leads to; null when it leads to none. */
    @Nullable
    public static Bundle createArguments(MlnUri uri) {
        // Only the first subcategory found is used, and its parent supplies the category id.
        final List<Subcategory> subcategories = MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), uri);
        if (subcategories.isEmpty()) {
            return null;
        }
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_CATEGORY_ID, subcategories.get(0).getParent().getId());
        arguments.putString(ARG_SUBCATEGORY_ID, subcategories.get(0).getId());
        return arguments;
    }

    public String getCategoryId() {
        // Null when the fragment has no arguments or they lack the key.
        return getArguments() != null ? getArguments().getString(ARG_CATEGORY_ID) : null;
    }

    public String getSubcategoryId() {
        return getArguments() != null ? getArguments().getString(ARG_SUBCATEGORY_ID) : null;
    }

    public Category getCategory() {
        // A linear scan of all categories per call. A null id matches none, since equals(null) is
        // false.
        for (Category category : MobileLocalNews.getContentRetriever().getCategories()) {
            if (category.getId().equals(getCategoryId())) {
                return category;
            }
        }
        return null;
    }

    public Subcategory getSubcategory() {
        // Null when the category is not found or holds no subcategory with the stored id.
        final Category category = getCategory();
        if (category != null) {
            for (Subcategory subcategory : category.getSubcategories()) {
                if (subcategory.getId().equals(getSubcategoryId())) {
                    return subcategory;
                }
            }
        }
        return null;
    }

    public String getLoggingTag() {
        // The runtime subclass's simple name, not this base class's.
        return getClass().getSimpleName();
    }

    public abstract SubcategoryType getSubcatType();

    /** True while this is the viewer's current tab: the pager resumes only that one and shows its menu. */
    public boolean isVisibleToUser() {
        return isResumed() && isMenuVisible();
    }
}
