/*
 * Builds settings screens that list push topics or weather channels the user can follow, as a
 * RecyclerView. loadAdapters fills two adapters from the push module's list. The "on" adapter
 * starts with one title text cell. The "off" adapter starts with an explanation text and an
 * enable-push button, and all of its topic presenters are disabled. shouldEnable or setEnabled
 * decides which adapter the list shows. A shared item decoration spaces rows by view holder type
 * and draws one divider above the first topic row; loadAdapters must run in onCreate because
 * onCreateView reads both adapters.
 */
package com.obdaro.android.mln.app.fragment.pushsettings

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicPresenter
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicViewHolder
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.weather.search.WeatherSearchFragment
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter

import kotlin.math.roundToInt

/**
 * The private constructor means only the nested subclasses below can extend this class; they share
 * the three adapter and view fields and the loadAdapters/configureOffAdapter helpers.
 */
abstract class PushCustomizationFragment private constructor() : Fragment(), Subscribable {

    /**
     * When true, onCreateView pads the list top and bottom and turns off clipToPadding so rows
     * scroll through the padding; only TopicCustomizationFragment sets it, from its arguments.
     */
    protected var forOnboarding: Boolean = false
    /**
     * Both adapters are replaced with new instances on every loadAdapters call, so references held
     * elsewhere go stale after a reload.
     */
    protected lateinit var onAdapter: StreamDataListAdapter
    protected lateinit var offAdapter: StreamDataListAdapter
    protected lateinit var recyclerView: RecyclerView

    /**
     * Does nothing until all three lateinit fields exist, which is after onCreate and
     * onCreateView. It only reassigns when the adapter actually differs, which avoids an
     * unnecessary rebind.
     */
    fun setEnabled(shouldEnable: Boolean) {
        if (::onAdapter.isInitialized && ::offAdapter.isInitialized && ::recyclerView.isInitialized) {
            val targetAdapter = if (shouldEnable) onAdapter else offAdapter
            if (targetAdapter != recyclerView.adapter) {
                recyclerView.adapter = targetAdapter
            }
        }
    }

    class TopicCustomizationMarginDecoration : RecyclerView.ItemDecoration() {

        /**
         * Chooses offsets by view holder type. A ButtonViewHolder gets only bottom spacing, and a
         * DateTopperViewHolder gets top, bottom and equal side insets. A PushTopicViewHolder that
         * is main or first gets only top spacing, which leaves room for the divider onDraw paints
         * there.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val viewHolder = getViewHolder(view, parent)

            var dividerTopPx: Float? = null
            var dividerBottomPx: Float? = null
            var insetLeftPx = 0f
            var insetRightPx = 0f
            // Any other holder type, such as text cells, leaves both values null and falls through
            // to the default offsets.
            when (viewHolder) {
                is ButtonViewHolder -> {
                    dividerBottomPx = view.context.resources.getDimension(R.dimen.setting_text_bottom)
                    dividerTopPx = 0f
                }
                is DateTopperViewHolder -> {
                    dividerTopPx = view.context.resources.getDimension(R.dimen.setting_text_top)
                    dividerBottomPx = view.context.resources.getDimension(R.dimen.setting_text_bottom)
                    insetLeftPx = view.context.resources.getDimension(R.dimen.setting_text_inset)
                    insetRightPx = insetLeftPx
                }
                is PushTopicViewHolder -> {
                    if (viewHolder.isMainTopic || viewHolder.isFirst) {
                        dividerTopPx = view.context.resources.getDimension(R.dimen.setting_text_top)
                        dividerBottomPx = 0f
                    } else {
                        // dividerTopPx is still null on this path, so the null check below sends
                        // every other topic row to the default offsets of zero.
                        dividerBottomPx = dividerTopPx
                    }
                }
            }

            // Both values must be non-null to apply custom offsets; one null value is enough to
            // use super's result.
            if (dividerTopPx != null && dividerBottomPx != null) {
                outRect.set(insetLeftPx.roundToInt(), dividerTopPx.roundToInt(), insetRightPx.roundToInt(), dividerBottomPx.roundToInt())
            } else {
                super.getItemOffsets(outRect, view, parent, state)
            }
        }

        private fun getViewHolder(view: View, parent: RecyclerView): RecyclerView.ViewHolder {
            return parent.getChildViewHolder(view)
        }

        /**
         * Painted beneath the rows. The divider goes above the first attached child that is a
         * PushTopicViewHolder, which may not be the list's first topic once it has scrolled.
         */
        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)

            var topicChildFound = false

            // only the first topic row gets a divider above it
            (0 until parent.childCount).forEach parentForEach@{ index ->
                if (topicChildFound) {
                    // This return only skips the current index; the loop still visits the
                    // remaining children but does nothing for them.
                    return@parentForEach
                }

                val child = parent.getChildAt(index)
                val viewHolder = getViewHolder(child, parent)

                if (viewHolder is PushTopicViewHolder) {
                    topicChildFound = true
                    val lp = child.layoutParams as RecyclerView.LayoutParams

                    val left = parent.paddingLeft
                    val right = parent.width - parent.paddingRight
                    // Rows are moved up by the spacing that getItemOffsets reserved. For example,
                    // with child top 200, translation 0, margin 0 and setting_text_top 16, the
                    // divider starts at 184 and ends at 184 plus stream_divider_height.
                    val dividerTopPx = child.top + child.translationY - lp.topMargin - parent.context.resources.getDimension(R.dimen.setting_text_top)
                    val dividerBottomPx = dividerTopPx + parent.context.resources.getDimension(R.dimen.stream_divider_height)
                    // A new drawable is created on every draw pass and spans the parent's width
                    // inside its horizontal padding.
                    val divider = ColorDrawable(Color.parseColor("#ffDDDDDD"))
                    divider.setBounds(left, dividerTopPx.roundToInt(), right, dividerBottomPx.roundToInt())
                    divider.draw(c)
                }
            }
        }
    }

    class WeatherCustomizationFragment : PushCustomizationFragment(), View.OnClickListener {

        private lateinit var menuItem: MenuItem
        /**
         * Prevents adding a second search fragment while one is showing; only popSearch clears it.
         */
        private var searchUp = false

        /**
         * Customization must be allowed by PushModule for the weather module. In addition, either
         * the device runs API 26 or later, or the push manager reports push as enabled.
         */
        private fun shouldEnable(): Boolean {
            val pushModule = MobileLocalNews.getPushModule()
            val weatherModule = MobileLocalNews.getWeatherModule()
            val weatherCanCustomize = PushModule.canCustomizeWeather(weatherModule)
            return weatherCanCustomize && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || pushModule.pushManager.isPushEnabled)
        }

        /**
         * Rebuilds both adapters from the current channel list and then assigns one directly. It
         * needs recyclerView to exist, so it is called from onResume, which runs after
         * onCreateView.
         */
        fun reloadAdapters() {
            loadAdapters(PushType.WEATHER)
            if (shouldEnable()) {
                recyclerView.adapter = onAdapter
            } else {
                recyclerView.adapter = offAdapter
            }
        }

        fun refreshSearch(location: Location) {
            // Looks the fragment up by the tag used in onOptionsItemSelected; if search is not
            // showing, the safe cast yields null and nothing happens.
            val weatherSearchFragment = childFragmentManager.findFragmentByTag("WeatherSearch") as? WeatherSearchFragment
            weatherSearchFragment?.refreshSearch(location)
        }

        /**
         * Pops the "WeatherSearch" entry and everything above it. searchUp is reset only if the
         * child back stack had entries. The keyboard is hidden in either case, using the focused
         * view's window token.
         */
        fun popSearch() {
            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack("WeatherSearch", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                searchUp = false
            }

            val currentFocus = activity?.currentFocus
            if (currentFocus != null) {
                val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }

        /**
         * A click on the list itself closes the search.
         */
        override fun onClick(v: View) {
            popSearch()
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setHasOptionsMenu(true)
            // The adapters must exist before onCreateView, which reads onAdapter and offAdapter
            // directly.
            loadAdapters(PushType.WEATHER)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            recyclerView = RecyclerView(inflater.context)
            recyclerView.layoutManager = LinearLayoutManager(inflater.context)
            recyclerView.adapter = if (shouldEnable()) onAdapter else offAdapter
            recyclerView.addItemDecoration(TopicCustomizationMarginDecoration())
            if (forOnboarding) {
                recyclerView.clipToPadding = false
                val top = recyclerView.resources.getDimension(R.dimen.onboarding_padding_top).roundToInt()
                val bottom = recyclerView.resources.getDimension(R.dimen.onboarding_padding_bottom).roundToInt()
                recyclerView.setPadding(0, top, 0, bottom)
            }
            return recyclerView
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // Registered once the view exists, so a tap on the list dismisses an open search.
            recyclerView.setOnClickListener(this)
        }

        override fun onResume() {
            super.onResume()
            // Each resume rebuilds the adapters and rechecks shouldEnable, so changes to push
            // state or the channel list since the last pause show up.
            reloadAdapters()
        }

        override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
            super.onCreateOptionsMenu(menu, inflater)

            val iconColorFilter = MobileLocalNews.getAppThemeTinter().invertColor
            val icon = AppThemeTinter.getDrawable(requireContext(), R.drawable.ic_add_white_24dp, iconColorFilter)
            // The returned item is stored so that onOptionsItemSelected can compare by identity.
            menuItem = menu.add("Search")
                    .setIcon(icon)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        }

        /**
         * Opens search only when none is up and the selected item is the stored one; the return
         * value always comes from super.
         */
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            if (!searchUp) {
                if (item == menuItem) {
                    childFragmentManager.beginTransaction()
                            .add(WeatherSearchFragment.newInstance(true), "WeatherSearch")
                            .addToBackStack("WeatherSearch")
                            .commit()
                    searchUp = true
                }
            }
            return super.onOptionsItemSelected(item)
        }
    }

    class TopicCustomizationFragment : PushCustomizationFragment() {

        /**
         * Records a subscribeAll request that could not be carried out yet, so onCreateView can
         * retry it.
         */
        private var autoEnable: Boolean = false

        /**
         * Same rule as the weather variant, except that customization must be allowed for topics.
         */
        private fun shouldEnable(): Boolean {
            val pushModule = MobileLocalNews.getPushModule()
            val pushCanCustomize = PushModule.canCustomizeTopics(pushModule)
            return pushCanCustomize && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || pushModule.pushManager.isPushEnabled)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setHasOptionsMenu(false)

            val arguments = arguments
            // Missing arguments count as not onboarding.
            forOnboarding = arguments != null && arguments.getBoolean(EXTRA_ONBOARDING)
            loadAdapters(PushType.NEWS)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val context = inflater.context

            // Runs a deferred subscribeAll before the list is built. By then onCreate has loaded
            // the adapters, so only the channel check can defer it again.
            if (autoEnable) {
                subscribeAll(context)
            }

            recyclerView = RecyclerView(context)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = if (shouldEnable()) onAdapter else offAdapter
            recyclerView.addItemDecoration(TopicCustomizationMarginDecoration())
            if (forOnboarding) {
                recyclerView.clipToPadding = false
                val top = recyclerView.resources.getDimension(R.dimen.onboarding_padding_top).roundToInt()
                val bottom = recyclerView.resources.getDimension(R.dimen.onboarding_padding_bottom).roundToInt()
                recyclerView.setPadding(0, top, 0, bottom)
            }

            return recyclerView
        }

        fun subscribeAll(context: Context) {
            // Defers when the adapters are not loaded yet or when the news push channel is not
            // enabled. Otherwise it subscribes every PushTopicPresenter in onAdapter and clears
            // the flag; the leading text cell fails the cast and is skipped.
            if (!::onAdapter.isInitialized || !isPushChannelEnabled(context, PushType.NEWS)) {
                // retried from onCreateView once the adapters exist
                autoEnable = true
            } else {
                (0 until onAdapter.itemCount).forEach {
                    (onAdapter.getCell(it).presenter as? PushTopicPresenter)?.subscribe(context)
                }
                autoEnable = false
            }
        }

        companion object {
            private const val EXTRA_ONBOARDING = "EXTRA_ONBOARDING"

            @JvmStatic
            fun newInstance(forOnboarding: Boolean): TopicCustomizationFragment {
                val fragment = TopicCustomizationFragment()

                val args = Bundle()
                args.putBoolean(EXTRA_ONBOARDING, forOnboarding)
                fragment.arguments = args

                return fragment
            }
        }
    }

    /**
     * Worked example: for a topic list of 3, onAdapter holds 4 cells (title and 3 topics) and
     * offAdapter holds 5 (subtitle, button and 3 topics). A null list leaves only the header
     * cells. Both adapters share the same extensions, tint hook and topic data objects.
     */
    protected fun loadAdapters(pushType: PushType) {
        val pushModule = MobileLocalNews.getPushModule()

        val onData = mutableListOf<StreamData>()
        val offData = mutableListOf<StreamData>()

        val buttonTitle = if (pushType == PushType.WEATHER) {
            requireContext().getString(R.string.follow_weather_you_care_about)
        } else {
            requireContext().getString(R.string.follow_topics_you_care_about)
        }
        // requireContext throws if the fragment is not attached, so this must run after
        // attachment; onCreate and onResume both satisfy that.
        val buttonSubtitle = requireContext().getString(R.string.enable_push_text)

        val textColor = Color.parseColor("#ff5B5B5B")
        onData.add(TextData(SpannableString(buttonTitle), textColor))
        offData.add(TextData(SpannableString(buttonSubtitle), textColor))
        // The button receives offData's current size, 1 here, which is the index it will occupy.
        offData.add(ButtonData.getPushButton(requireContext(), offData.size))

        val topicList = if (pushType == PushType.WEATHER) {
            pushModule.weatherChannelList
        } else {
            pushModule.getTopicList(false)
        }

        // The same data objects go into both lists; only the presenters each adapter creates
        // differ.
        topicList?.forEach { data ->
            offData.add(data)
            onData.add(data)
        }
        val extensions = StreamExtensionBuilder()
                .textCell()
                .buttonCell()
                .pushTopicCard(false)
                .createExtensions()

        val tintHook = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)

        onAdapter = StreamDataListAdapter(extensions)
        onAdapter.addHook(tintHook)
        offAdapter = StreamDataListAdapter(extensions)
        offAdapter.addHook(tintHook)

        offAdapter.setData(offData)
        offAdapter.notifyDataSetChanged()
        onAdapter.setData(onData)
        onAdapter.notifyDataSetChanged()

        // Must run after setData, because before that the off adapter has no cells to disable.
        configureOffAdapter()

        // 1 because the onAdapter starts with a single text cell
        if (onAdapter.itemCount > 1) {
            // Only cell 1 is checked: if it is not a PushTopicPresenter, no topic in this adapter
            // is marked first.
            val onPresenter = onAdapter.getCell(1).presenter
            if (onPresenter is PushTopicPresenter) {
                onPresenter.setIsFirst(true)
            }
        }

        // 2 because we added 2 cells to the offAdapter
        if (offAdapter.itemCount > 2) {
            val offPresenter = offAdapter.getCell(2).presenter
            if (offPresenter is PushTopicPresenter) {
                offPresenter.setIsFirst(true)
            }
        }
    }

    /**
     * Walks every cell of offAdapter and disables each PushTopicPresenter; text and button cells
     * are left as they are.
     */
    private fun configureOffAdapter() {
        (0 until offAdapter.itemCount).forEach {
            val presenter = offAdapter.getCell(it).presenter
            if (presenter is PushTopicPresenter) {
                presenter.setEnabled(false)
            }
        }
    }
}
