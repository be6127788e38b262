package com.obdaro.android.mln.session.firebase

/**
 * Record of the Firebase event data.
 */
object FirebaseEvents {

    // region views

    interface Screen {
        /**
         * The screen name.
         */
        val screenName: String
    }

    /**
     * Describes the open event; openToName is the activity being loaded when the event is logged,
     * not the app entry point.
     */
    interface AppOpen {
        /**
         * This will be the name of the activity being loaded when the open event is logged
         */
        val openToName: String
    }

    /**
     * paywallStatus holds only "granted" or "denied", going by its documented values.
     */
    interface Paywall {
        /**
         * [granted | denied]
         */
        val paywallStatus: String
    }

    // end region views

    interface ChangeGroup {
        /**
         * The name of the group that the user has selected to join.
         */
        val group: String

        /**
         * A boolean flag to signify if the user is joining or leaving the group.
         */
        val isJoining: Boolean
    }

    // region events

    interface Share {
        /**
         * A content id
         */
        val shareId: String
    }

    /**
     * Describes viewing a single piece of content; contentId and contentName refer to the item
     * itself, and contentCategory to its grouping.
     */
    interface ViewContent {

        // The type of content being viewed.
        val contentType: Type

        // The identifier specific to the article, image, video, audio content being viewed.
        val contentId: String

        // Name of the article, video, audio content being viewed.
        val contentName: String

        // Category of the content being viewed.
        val contentCategory: String

        /**
         * The kinds of content a view can report; a new kind needs a constant here.
         */
        enum class Type {
            ARTICLE, AUDIO, IMAGE, VIDEO, WEB
        }
    }

    interface SelectContent {

        // The type of menu item being selected.
        val contentType: Type

        // The identifier specific to the item being selected.
        val contentId: String

        /**
         * The kinds of menu item a selection can report.
         */
        enum class Type {
            WEATHER, CATEGORY, SUBCATEGORY, RELATED_ARTICLE
        }
    }

    /**
     * Describes a scroll of a stream or article; distance is measured in pixels, as a Long.
     */
    interface ScrollContent {

        // The type of content that has been scrolled.
        val contentType: Type

        // Identifier associated with the scrolled content item.
        val contentId: String

        // The distance scrolled, in pixels.
        val distance: Long

        /**
         * Only streams and articles report scrolling.
         */
        enum class Type {
            STREAM, ARTICLE
        }
    }
}
