/*
 * Derives a small palette from one base color and an inverted flag, and applies it to Android
 * chrome: status bar, toolbar, menus, tabs, app bar, task description and single drawables.
 * Companion functions are stateless helpers that take explicit colors. Instance methods feed the
 * derived colors into them. When inverted, the base color fills the bars and foreground text and
 * icons turn white. Otherwise bars stay white and the base color tints icons and indicators.
 * Derived colors are lazy, so each is computed at most once per instance.
 */
package com.ixrotor.android.mln.views.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.content.res.ColorStateList
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.views.R

/**
 * Being a data class, two tinters with the same color and flag are equal and hash alike.
 */
data class AppThemeTinter(val color: Int, val isInverted: Boolean) {

    val isLightTheme = !isInverted

    /**
     * Keeps hue and saturation and scales HSL lightness by 0.84, so a lightness of 0.5 becomes
     * 0.42; used as the status bar color when inverted.
     */
    val darkColor by lazy {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] *= 0.84f
        ColorUtils.HSLToColor(hsl)
    }

    /**
     * Rotates the hue by 120 degrees, wrapping at 360 (300 becomes 60), and scales lightness by
     * 0.9.
     */
    val accentColor by lazy {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[0] = (hsl[0] + 120) % 360
        hsl[2] *= 0.9f
        ColorUtils.HSLToColor(hsl)
    }

    /**
     * Foreground color for toolbar icons and title: white on the colored inverted toolbar,
     * otherwise the base color on the white one that toolbarColor gives.
     */
    val invertColor by lazy {
        if (isInverted)
            Color.WHITE
        else
            color
    }

    val toolbarColor by lazy {
        if (isInverted)
            color
        else
            Color.WHITE
    }

    /**
     * Below M the light status bar flag is never set (see colorizeStatusBar), so black is used
     * there; from M a white bar gets dark icons because isLightTheme is true whenever this branch
     * is reached.
     */
    val statusColor by lazy {
        when {
            isInverted -> darkColor
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> Color.BLACK
            else -> Color.WHITE
        }
    }

    companion object {
        /**
         * SRC_IN keeps the drawable's alpha and replaces its color, so the shape is filled flat
         * with the given color.
         */
        fun tintFilter(color: Int): ColorFilter = PorterDuffColorFilter(
                color,
                PorterDuff.Mode.SRC_IN)

        @JvmStatic
        fun colorizeImageView(imageView: ImageView, color: Int) {
            val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
            imageView.setColorFilter(filter)
        }

        @JvmStatic
        fun getDrawable(context: Context, id: Int, color: Int): Drawable =
                context.findDrawable(id).run { colorizeDrawable(this, color) }

        @JvmStatic
        fun colorizeDrawable(drawable: Drawable, color: Int): Drawable {
            // Mutating first gives this drawable its own state, so the filter or ripple color does
            // not spread to other drawables loaded from the same resource.
            val mutate = drawable.mutate()
            // A RippleDrawable from Lollipop gets only its ripple color changed instead of having
            // its whole content flattened by a filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mutate is RippleDrawable) {
                mutate.setColor(ColorStateList.valueOf(color))
            } else {
                mutate.colorFilter = tintFilter(color)
            }
            return mutate
        }

        @JvmStatic
        fun colorizeToolbarTitle(toolbar: Toolbar, textColor: Int) {
            toolbar.setTitleTextColor(textColor)
        }

        @JvmStatic
        fun colorizeToolbarSubtitleText(toolbar: Toolbar, textColor: Int) {
            toolbar.setSubtitleTextColor(textColor)
        }

        @JvmStatic
        fun colorizeToolbar(
                toolbar: Toolbar,
                backgroundDrawable: Drawable?,
                iconColor: Int,
                textColor: Int,
                activity: Activity
        ) {

            // A null background leaves the toolbar's current background in place.
            backgroundDrawable?.let { toolbar.background = it }
            val menu = toolbar.menu
            colorizeMenu(menu, iconColor)
            val filter = PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
            // Only direct children are visited; the walk does not descend below the ActionMenuView
            // level.
            for (i in 0 until toolbar.childCount) {
                val v = toolbar.getChildAt(i)

                //Step 1 : Changing the color of back button (or open drawer button).
                if (v is ImageButton) {
                    v.colorFilter = filter
                } else if (v is TextView) {
                    v.setTextColor(textColor)
                } else if (v is ActionMenuView) {
                    for (j in 0 until v.childCount) {

                        //Step 2: Changing the color of any ActionMenuViews - icons that
                        //are not back button, nor text, nor overflow menu icon.
                        val innerView = v.getChildAt(j)
                        if (innerView is ActionMenuItemView) {
                            innerView.setTextColor(textColor)
                            // compoundDrawables holds nulls for the sides without a drawable,
                            // hence the filter.
                            innerView.compoundDrawables.filterNotNull().forEach {
                                //The color filter is applied later,
                                //by posting it to the view's message queue.
                                innerView.post { it.mutate().colorFilter = filter }
                            }
                        }
                    }
                }
            }
            // Title and subtitle are set after the child loop as well, so their colors hold even
            // when those TextViews are not yet children.
            toolbar.setTitleTextColor(textColor)
            toolbar.setSubtitleTextColor(textColor)

            //Step 3: Changing the color of the overflow menu icon.
            setOverflowButtonColor(activity, filter)
        }

        @JvmStatic
        fun colorizeMenu(menu: Menu, menuColor: Int) {
            val filter = PorterDuffColorFilter(menuColor, PorterDuff.Mode.SRC_IN)
            val size = menu.size()
            for (i in 0 until size) {
                val item = menu.getItem(i)
                if (item.icon != null) {
                    item.icon.mutate().colorFilter = filter
                }
                if (item.actionView is TextView) {
                    val searchAutoComplete = item.actionView as? TextView
                    searchAutoComplete?.setTextColor(menuColor)
                }
            }
        }

        @JvmStatic
        fun colorizeStatusBar(
                color: Int,
                windowBackground: Boolean,
                lightMode: Boolean,
                activity: Activity) {

            // The status bar color is always set. The window background is replaced only when
            // windowBackground is true, and the light-icon flag is touched only from M.
            val window = activity.window
            window.statusBarColor = color

            if (windowBackground) {
                activity.window.setBackgroundDrawable(ColorDrawable(color))
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                decorView.systemUiVisibility = when {
                    // OR sets the light status bar bit, and AND with its inverse clears only that
                    // bit, so other system UI flags are kept.
                    lightMode -> decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    else -> decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }

        @JvmStatic
        fun colorizeTabLayout(
                tabLayout: TabLayout,
                tabBackgroundDrawable: Drawable?,
                lowlightTextColor: Int,
                highlightTextColor: Int,
                indicatorColor: Int) {

            // As in colorizeToolbar, a null drawable keeps the existing tab background.
            if (tabBackgroundDrawable != null) {
                tabLayout.background = tabBackgroundDrawable
            }
            tabLayout.setTabTextColors(lowlightTextColor, highlightTextColor)
            tabLayout.setSelectedTabIndicatorColor(indicatorColor)
        }


        /**
         * The overflow button is found by its content description, which the framework compares
         * case-insensitively as a substring. The listener is registered on the decor view's tree
         * observer and runs after every global layout pass while registered, so the tint is
         * reapplied whenever the layout changes.
         */
        private fun setOverflowButtonColor(activity: Activity, colorFilter: PorterDuffColorFilter) {
            val overflowDescription = activity.getString(R.string.abc_action_menu_overflow_description)
            val decorView = activity.window.decorView as ViewGroup
            val viewTreeObserver = decorView.viewTreeObserver
            viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val outViews = ArrayList<View>()
                            decorView.findViewsWithText(outViews,
                                    overflowDescription,
                                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                            // Before the toolbar is laid out, or when it has no overflow button,
                            // nothing matches; the listener simply waits for the next layout pass.
                            if (outViews.isEmpty()) {
                                return
                            }
                            val overflowViewIcon = outViews[0] as AppCompatImageView
                            overflowViewIcon.colorFilter = colorFilter

                        }
                    })
        }

        /**
         * Black at alpha (255 * 0.35).toInt() = 89, combined in DARKEN mode, keeps the darker of
         * the two colors per channel, so light areas are dimmed and dark ones stay as they are.
         */
        @JvmStatic
        fun darkenFilter(): ColorFilter {
            return PorterDuffColorFilter(
                    ColorUtils.setAlphaComponent(Color.BLACK, (255 * 0.35).toInt()),
                    PorterDuff.Mode.DARKEN)
        }
    }

    fun tintFilter(): ColorFilter {
        return tintFilter(color)
    }

    /**
     * Alpha runs from 0 to 1 and is scaled to 0..255 with truncation, so 0.5 gives 127. SRC_OVER
     * lays the translucent base color over the drawable without reshaping it.
     */
    fun alphaTintFilter(alpha: Float): ColorFilter {
        return PorterDuffColorFilter(
                Color.argb((255 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color)),
                PorterDuff.Mode.SRC_OVER)
    }

    fun invertibleColorFilter(): ColorFilter {
        return PorterDuffColorFilter(invertColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Goes through colorizeDrawable, so the returned drawable is the mutated one and must be
     * stored back by the caller.
     */
    fun tintDrawable(drawable: Drawable): Drawable = colorizeDrawable(drawable, color)

    /**
     * FrameLayout supports a foreground on every API level, while any other View only does from M;
     * below M other views are left unchanged.
     */
    fun tintForeground(view: View) {
        when {

            view is FrameLayout -> {
                view.foreground = tintDrawable(view.foreground)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                view.foreground = tintDrawable(view.foreground)
            }
        }
    }

    fun inflater(context: Context): LayoutInflater {
        // When inverted, inflated views take their theme attributes from the InvertedActionBar
        // style layered over the given context.
        return LayoutInflater.from(if (isInverted) ContextThemeWrapper(context, R.style.InvertedActionBar) else context)
    }

    fun tintActivity(activity: AppCompatActivity, toolbar: Toolbar?) {
        // Must run before the toolbar steps below. The light status bar flag is requested exactly
        // when the tinter is not inverted.
        colorizeStatusBar(statusColor, false, isLightTheme, activity)

        val applicationInfo = activity.applicationInfo
        val packageManager = activity.packageManager

        val appName = packageManager.getApplicationLabel(applicationInfo) as String

        if (isInverted) {
            when {
                // From P the task description can take the icon's resource id. Before that it
                // needs a bitmap, so the app icon is drawn into one when it is not a
                // BitmapDrawable.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                    val appIcon = applicationInfo.icon
                    activity.setTaskDescription(
                            ActivityManager.TaskDescription(
                                    appName,
                                    appIcon,
                                    color))
                }
                // Lollipop up to O needs a Bitmap for the task description. Below Lollipop no task
                // description is set.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    val bitmap = iconBitmap(packageManager.getApplicationIcon(applicationInfo))
                    activity.setTaskDescription(
                            ActivityManager.TaskDescription(appName,
                                    bitmap,
                                    color))
                }
            }
            // Only an AppCompat action bar is colored here; a plain toolbar passed in is handled
            // below.
            activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        }

        toolbar?.let {
            val filter = invertibleColorFilter()

            // When inverted, the title color and every direct TextView child are set to white.
            // Otherwise title colors are left alone and only the icons are tinted.
            if (isInverted) {
                it.setTitleTextColor(invertColor)

                for (i in 0 until it.childCount) {
                    if (it.getChildAt(i) is TextView) {
                        val title = it.getChildAt(i) as TextView
                        title.setTextColor(Color.WHITE)
                    }
                }
            }
            // Both icons get invertColor through SRC_IN: white when inverted, else the base color.
            toolbar.overflowIcon?.colorFilter = filter
            toolbar.navigationIcon?.colorFilter = filter
        }
    }

    /**
     * A BitmapDrawable's own bitmap is reused as is. Any other drawable is rendered into a new
     * ARGB bitmap at its intrinsic size.
     */
    private fun iconBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth.coerceAtLeast(1),
                drawable.intrinsicHeight.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Setting bounds to the canvas size changes the bounds of the drawable that was passed in.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Inverted: the bar is filled with the base color, unselected tabs use the inactive white text
     * color, and the selected tab and indicator are white. Otherwise only the indicator takes the
     * base color, and the bar background and tab text are untouched.
     */
    fun tintAppBar(appBarLayout: AppBarLayout, tabLayout: TabLayout?) {
        if (isInverted) {
            appBarLayout.setBackgroundColor(color)
            tabLayout?.setTabTextColors(ContextCompat.getColor(tabLayout.context, R.color.inactive_white_text), Color.WHITE)
            tabLayout?.setSelectedTabIndicatorColor(Color.WHITE)
        } else {
            tabLayout?.setSelectedTabIndicatorColor(color)
        }
    }
}
