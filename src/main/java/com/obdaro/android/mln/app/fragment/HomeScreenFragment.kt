/*
 * Shows the home-screen stream in a RecyclerView grid and acts as the view for a presenter
 * supplied by the hosting activity. onCreateView builds the list, grid layout manager, margin
 * decoration and two adapter observers. onStart lazily builds the adapter, tinter and span lookup,
 * wires hooks and observers, then attaches the presenter; onStop detaches it and unwinds the
 * lookup, observers and hooks. While attached, the presenter drives the list through setColumns
 * and the data methods, and supplies the style names offered in a test-mode options submenu. The
 * active style name is kept across recreation in the saved-instance bundle.
 */
package com.obdaro.android.mln.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.tools.rx.RxBus
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.adapter.preparable.PreparingStreamDataAdapter
import com.ixrotor.android.mln.streams.util.CellAdapterSpanLookup
import com.ixrotor.android.mln.streams.util.MarginItemDecoration

class HomeScreenFragment : Fragment(), HomeScreenPresenter.View {
    private var recyclerView: RecyclerView? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Kept across stop and start so its data is not rebuilt, and created only once per fragment
     * instance, in onStart.
     */
    private var adapter: PreparingStreamDataAdapter? = null
    private var tinter: StreamTintHook? = null
    private var lookup: CellAdapterSpanLookup? = null
    /**
     * Both observers are created in onCreateView but only registered on the adapter between
     * onStart and onStop.
     */
    private var decorationObserver: RecyclerView.AdapterDataObserver? = null
    private var scrollObserver: RecyclerView.AdapterDataObserver? = null
    private var activeStyleName: String? = null
    /**
     * A style's index in this list doubles as its menu item id, so onOptionsItemSelected can map a
     * selection back to a name.
     */
    private var styleList: List<String> = listOf()
    private var presenter: HomeScreenPresenter? = null
    /**
     * Assigned only inside createAdapter, so calling refreshAlerts before the first onStart throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var refreshAlertsBus: RxBus<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_homescreen, container, false)
        recyclerView = v.findViewById<View>(R.id.recycler) as RecyclerView

        // Starts with 2 columns; setColumns replaces this count once the presenter reports a
        // layout.
        layoutManager = GridLayoutManager(inflater.context, 2, LinearLayoutManager.VERTICAL, false)

        val res = resources
        val innerSpace: Float = res.getDimension(R.dimen.stream_inner_padding)
        val outerSpace: Float = res.getDimension(R.dimen.stream_outer_padding)
        // Both specs are built the same way from the outer and inner padding dimensions.
        val decoration = MarginItemDecoration(
                MarginItemDecoration
                        .Spec
                        .newSpec(outerSpace)
                        .withMid(innerSpace),
                MarginItemDecoration
                        .Spec
                        .newSpec(outerSpace)
                        .withMid(innerSpace)
        )
        decorationObserver = decoration.createOffsetInvalidator(recyclerView)
        // If items are inserted exactly at the first visible position, the list scrolls there so
        // they are shown. For example, with position 0 visible, inserting 3 items at 0 scrolls to
        // 0. Inserting at 5 while 0 is first visible does nothing.
        scrollObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)

                layoutManager!!.apply {
                    if (findFirstVisibleItemPosition() == positionStart) {
                        recyclerView!!.scrollToPosition(positionStart)
                    }
                }
            }
        }

        recyclerView?.apply {
            addItemDecoration(decoration)
            layoutManager = this@HomeScreenFragment.layoutManager
            // Adapter changes are declared not to change the RecyclerView's own size.
            setHasFixedSize(true)
        }

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity
        // The cast to HomeScreenHost in onStart relies on this check, which throws
        // IllegalStateException for any other activity.
        Preconditions.checkState(
                activity != null && activity is HomeScreenHost,
                "Activity must implement HomePageHost"
        )
        // Without a bundle, activeStyleName keeps whatever the presenter later sets through
        // setActiveStyle.
        if (savedInstanceState != null) {
            activeStyleName = savedInstanceState.getString(SS_ACTIVE_STYLE, null)
        }
    }

    override fun onStart() {
        super.onStart()

        // createAdapter needs an attached context, which onStart guarantees.
        if (adapter == null) {
            adapter = createAdapter()
        }
        // The adapter is reassigned only when the view was recreated and holds none, or a
        // different one.
        if (recyclerView?.adapter !== adapter) {
            recyclerView?.adapter = adapter
        }

        // The theme color is read once and reused on later starts.
        if (tinter == null) {
            tinter = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)
        }

        presenter = (activity as HomeScreenHost).getPresenter()
        // On a restart the existing lookup is pointed at the adapter again. Only on the first
        // start is a new one made, with 1 column. It is installed on the layout manager on every
        // start, as the view may have been recreated. setColumns later replaces that count.
        lookup = lookup?.apply {
            setAdapter(this@HomeScreenFragment.adapter)
        }
                ?: CellAdapterSpanLookup(1, adapter)
        layoutManager!!.spanSizeLookup = lookup

        // Registering an observer that is already registered makes RecyclerView throw
        // IllegalStateException. These registrations must therefore stay paired with the removals
        // in onStop.
        adapter!!.apply {
            addHook(tinter!!)
            registerAdapterDataObserver(decorationObserver!!)
            registerAdapterDataObserver(scrollObserver!!)
        }

        // Attached last, so presenter callbacks find the adapter, lookup and layout manager
        // already set.
        presenter!!.attach(this)

        setHasOptionsMenu(true)
    }

    override fun onStop() {
        super.onStop()
        // Detached first, so no presenter callback reaches the adapter while it is being unwired.
        presenter?.let {
            it.detach()
        }

        lookup?.clear()
        adapter?.let {
            if (decorationObserver != null) {
                it.unregisterAdapterDataObserver(decorationObserver!!)
            }
            if (scrollObserver != null) {
                it.unregisterAdapterDataObserver(scrollObserver!!)
            }
            // Removes every hook, including the tinter, which onStart adds again.
            it.clearHooks()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SS_ACTIVE_STYLE, activeStyleName)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The weather toggle item is always removed from the inflated debug menu.
        inflater.inflate(R.menu.homepage_debug, menu)
        menu.removeItem(R.id.toggle_wx_visible)
        // The style submenu is shown only in test mode with at least one known style; otherwise
        // the whole group is dropped.
        if (BuildConfig.TEST_MODE && !styleList.isEmpty()) {
            val subMenu = menu.findItem(R.id.style_group).subMenu
            // Each item gets the style's list index as its id and order. For example, styles [a,
            // b] give ids 0 and 1.
            var idx = 0
            styleList.forEach {
                val style = SelectorStyleType.parseStyle(it)
                val active = it == activeStyleName
                val icon: Int
                val label: String

                // Every branch must assign both vals, so a new SelectorStyleType value needs a
                // branch here.
                when (style) {
                    SelectorStyleType.TILES -> {
                        icon = R.drawable.tiles_icn
                        label = "Tiles"
                    }
                    SelectorStyleType.POWER_STRIP -> {
                        icon = R.drawable.power_strip_icn
                        label = "Power Strip"
                    }
                    SelectorStyleType.THE_HIGHLIGHTER -> {
                        icon = R.drawable.the_highlighter_icn
                        label = "The Highlighter"
                    }
                    SelectorStyleType.FEATURED_STORIES -> {
                        icon = R.drawable.featured_stories_icn
                        label = "Featured Stories"
                    }
                }

                subMenu.add(R.id.style_group, idx, idx, label).apply {
                    // Only the active style gets a tinted icon and a check mark; the others use
                    // their plain resource icon.
                    if (active) {
                        setIcon(MobileLocalNews.getAppThemeTinter().tintDrawable(
                                requireContext().findDrawable(icon)
                        ))
                        isChecked = true
                    } else {
                        requireContext().findDrawable(icon).clearColorFilter()
                        setIcon(icon)
                    }
                }

                idx++
            }
        } else {
            menu.removeItem(R.id.style_group)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Choosing the default style clears the style but reports not handled, so the superclass
        // also sees the item.
        val handled = when {
            item.itemId == R.id.layout_menu_use_default -> {
                presenter?.setStyle(null, requireContext())
                false
            }
            item.groupId == R.id.style_group -> {
                // Relies on styleList being unchanged since the menu was built, since the item id
                // is used as a list index.
                val style = styleList[item.itemId]
                presenter?.setStyle(style, requireContext())
                true
            }
            item.itemId == R.id.toggle_wx_visible -> {
                presenter?.toggleWeatherVisibility(requireContext())
                true
            }
            else -> false
        }

        return if (handled) handled else super.onOptionsItemSelected(item)
    }

    /**
     * The layout manager and the span lookup must agree on the column count, and both exist only
     * after onStart.
     */
    override fun setColumns(columns: Int) {
        layoutManager!!.spanCount = columns
        lookup!!.setColumns(columns)
    }

    /**
     * Like insertData and removeData, this throws if called before onStart created the adapter,
     * while changeData is silently skipped then.
     */
    override fun setData(data: List<StreamData>) {
        adapter!!.setData(data)
    }

    override fun insertData(position: Int, data: StreamData) {
        adapter!!.addData(position, data)
    }

    override fun changeData(position: Int, data: StreamData) {
        adapter?.apply { changeData(position, data) }
    }

    override fun removeData(position: Int) {
        adapter!!.removeData(position)
    }

    override fun refreshAlerts() {
        // The contentAlert and liveTileAlert extensions built in createAdapter observe this bus.
        refreshAlertsBus.send("refresh")
    }

    override fun setStyles(styleNames: List<String>) {
        // Copied so later changes to the caller's list do not reach the menu; the menu reflects
        // the new list only when it is next rebuilt.
        styleList = ImmutableList.copyOf(styleNames)
    }

    override fun setActiveStyle(styleName: String) {
        activeStyleName = styleName
        // Makes the activity rebuild the menu through onCreateOptionsMenu, which moves the check
        // mark to the new style.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Assembles the stream extensions from application-wide services and creates the alert refresh
     * bus they share.
     */
    private fun createAdapter(): PreparingStreamDataAdapter {
        val retriever = MobileLocalNews.getContentRetriever()
        val settingRetriever = MobileLocalNews.getSettingRetriever()
        val wxModule = MobileLocalNews.getWeatherModule()
        val pushModule = MobileLocalNews.getPushModule()
        val alertService = ContentAlertService(
                retriever,
                pushModule.getPushManager(),
                true
        )
        // A missing setting yields null, which is passed on to AppAlertService.
        val appLiveTileUrl = settingRetriever.getSettingForKey(
                "LIVE_TILE_URL"
        ).orNull()
        val appAlertRetriever = AppAlertService(
                MobileLocalNews.getNetworkService(),
                appLiveTileUrl
        )
        alertService.let {
            // Created before both alert extensions subscribe to it, and recreated each time an
            // adapter is built.
            refreshAlertsBus = RxBus.publishBus("Alert refresh bus")

            val prefs = MobileLocalNews.getSharedPreferences(
                    this.context ?: throw IllegalStateException(
                            "Unable to create adapter for home screen if not already attached to activity"
                    )
            )

            return PreparingStreamDataAdapter(
                    StreamExtensionBuilder()
                            .categoryTile()
                            .scrollableCell()
                            .contentAlert(it, refreshAlertsBus.asObservable(), prefs)
                            .liveTileAlert(appAlertRetriever, refreshAlertsBus.asObservable())
                            .weatherTile(wxModule, pushModule.getPushManager().weatherManager)
                            .newsList(retriever)
                            .homescreenBoxAd()
                            .createExtensions()
            )
        }
    }

    /**
     * Must be implemented by the hosting activity; the presenter is fetched from it on every
     * start.
     */
    interface HomeScreenHost {
        fun getPresenter(): HomeScreenPresenter
    }

    companion object {
        @JvmStatic
        val TAG: String = HomeScreenFragment::class.java.simpleName
        /**
         * Prefixed with TAG so the key stays distinct within the saved bundle.
         */
        private val SS_ACTIVE_STYLE = "$TAG.SS_ACTIVE_STYLE"
    }
}
