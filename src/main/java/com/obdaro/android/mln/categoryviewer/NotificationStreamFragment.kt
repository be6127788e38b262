/*
 * Shows push-notification articles in a RecyclerView list. Articles from non-main topics the user
 * is not subscribed to are dropped, unless they are weather alerts. The rest are converted into
 * stream cells and interleaved with date headers and, when the push module has topics, one
 * ScrollableData topic row. setupRefreshableView must run before onResume and
 * updateRefreshableData, since it assigns the lateinit adapter and converter they use.
 * TabDecorations paints a coloured strip to the left of tease cells that carry a tab colour.
 */
package com.obdaro.android.mln.categoryviewer

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.activity.SettingsActivity
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamConverter
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.app.ui.stream.content.article.NotificationTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.decorations.DateItemDecoration
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import kotlin.math.roundToInt
import timber.log.Timber

class NotificationStreamFragment : RefreshableSubcategoryBaseFragment() {

  companion object {
    private val TAG = NotificationStreamFragment::class.java.simpleName
    private val EXTRA_URI = "${TAG}.EXTRA_URI"

    @JvmStatic
    fun newInstance(uri: MlnUri): NotificationStreamFragment {
      val fragment = NotificationStreamFragment()
      // When createArguments gives null, a fresh Bundle is used; the uri is stored under EXTRA_URI
      // either way.
      val extras = SubcategoryBaseFragment.createArguments(uri) ?: Bundle()
      extras.putSerializable(EXTRA_URI, uri)
      fragment.arguments = extras
      return fragment
    }
  }

  /**
   * Assigned only in setupRefreshableView; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var streamAdapter: StreamDataListAdapter
  private lateinit var converter: ContentStreamConverter

  /**
   * Resolved on first use in onCreateOptionsMenu. The same text is later compared in
   * onOptionsItemSelected to recognise the settings item.
   */
  private val menuTitle: CharSequence by lazy { getString(R.string.notification_settings_menu) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val pushModule = MobileLocalNews.getPushModule()
    val weatherModule = MobileLocalNews.getWeatherModule()
    // The settings menu item is offered only when alerts can be customised.
    setHasOptionsMenu(PushModule.canCustomizeAlerts(pushModule, weatherModule))
  }

  override fun onResume() {
    super.onResume()
    // Forces a rebind of every cell each time the fragment resumes.
    streamAdapter.notifyDataSetChanged()
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    val icon = requireContext().findDrawable(R.drawable.icon_menu_settings).apply {
      val tint = MobileLocalNews.getAppThemeTinter().invertibleColorFilter()
      colorFilter = tint
    }
    // The item is added without an id, which is why selection is matched by title.
    menu.add(menuTitle).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Title equality decides the match, so any item with the same text would also open settings.
    return if (item.title == menuTitle) {
      context?.startActivity(SettingsActivity.getLaunchIntent(requireContext()))
      true
    } else {
      super.onOptionsItemSelected(item)
    }
  }

  override fun setupRefreshableView(view: RecyclerView) {
    val res = resources
    val startAndEnd: Float = res.getDimension(R.dimen.stream_outer_padding)
    val endPadding: Float = res.getDimension(R.dimen.notification_stream_end)
    // Items get the outer padding on both start and end, while the container gets only the end
    // padding.
    val itemSpec = MarginItemDecoration.Spec.newSpec(startAndEnd)
    val containerSpec = MarginItemDecoration.Spec.newSpec(0f).withEnd(endPadding)
    val marginDecoration = MarginItemDecoration(itemSpec, containerSpec)
    val dateItemDecoration = DateItemDecoration()
    val tabDecoration = TabDecorations()
    // The divider is added only when the drawable resolves; its height dimension is truncated to
    // an int.
    ContextCompat.getDrawable(requireContext(), R.drawable.notification_divider)
      ?.let {
        view.addItemDecoration(DividerDecoration(it, (resources.getDimension(R.dimen.stream_divider_height).toInt())))
      }
    view.addItemDecoration(marginDecoration)
    view.addItemDecoration(dateItemDecoration)
    // Decorations draw in the order they are added, so the tab strip is painted after the divider,
    // margin and date decorations.
    view.addItemDecoration(tabDecoration)

    val pushManager = MobileLocalNews.getPushModule().pushManager
    // Subscription and weather-alert state are read once here, so later changes reach the tease
    // cell only when the view is set up again.
    val hasSubscriptions = pushManager.topicManager.allSubscriptions.isNotEmpty()
    val hasWeatherAlertsEnabled = MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled
    val streamExtensions = StreamExtensionBuilder()
        .notificationTeaseCell(hasSubscriptions, hasWeatherAlertsEnabled)
        .scrollableCell()
        .dateTopper()
        .createExtensions()
    val color = MobileLocalNews.getAppThemeTinter().color
    val tintHook = StreamTintHook(color)
    // The converter and the adapter are built from the same extension set.
    converter = ContentStreamConverter(streamExtensions)
    streamAdapter = StreamDataListAdapter(streamExtensions)
        .apply { addHook(tintHook) }
        .also { view.adapter = it }
    view.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
  }

  override fun updateRefreshableData(data: List<Article>) {
    // Working on a copy lets articles be removed while the original list is iterated.
    val dataToDisplay = data.toMutableList()
    val contentTopics = MobileLocalNews.getPushModule().contentTopics

    /* remove articles from non-main topics the user isn't subscribed to, weather alerts excepted */
    for (article in data) {
      var keep = true
      val channelId = article.pushInfo?.channelId
      // Articles with no push info, no channel id, or a main-topic channel are always kept.
      if (channelId != null && !PushManager.isMainTopic(channelId)) {
        val channelType = article.pushInfo?.channelType
        // For example, a non-weather article on channel X is dropped when X is not in
        // contentTopics.
        if (channelType != ChannelType.WEATHER && channelId !in contentTopics) {
          keep = false
        }
      }
      if (!keep) {
        dataToDisplay.remove(article)
      }
    }

    /* convert each article, and don't add articles that can't be converted */
    val displayData = mutableListOf<ContentStreamData>()
    for (article in dataToDisplay) {
      val streamData = converter.convert(article)
      streamData?.let { displayData.add(it) }
    }

    // For example, 10 kept articles with 8 converted logs "Dropping 2 articles".
    val displayedMessage = if (displayData.size != dataToDisplay.size) {
      "Dropping ${dataToDisplay.size - displayData.size} articles with un-renderable display formats or click actions (${dataToDisplay.size} articles, ${displayData.size} stream data)"
    } else {
      null
    }
    displayedMessage?.let { Timber.i(it) }

    // The error shows only when articles existed but none converted; an empty input takes the else
    // branch and clears the list.
    if (displayData.isEmpty() && dataToDisplay.isNotEmpty()) {
      setError(EmptiableListContainer.ErrorType.CONTENT, false)
    } else {

      /* If the push module returns topics, wrap the PushTopicData in a ScrollableData
         for notification subscriptions. */
      var pushTopics: StreamData? = MobileLocalNews.getPushModule().getTopicList(true)
          .takeIf { !it.isNullOrEmpty() }
          ?.let { ScrollableData(it) }

      // add date toppers
      var lastDate: ZonedDateTime = ZonedDateTime.now()
          .truncatedTo(ChronoUnit.DAYS)
          .plusDays(1)
      // lastDate starts at the beginning of tomorrow, so the first article dated today or earlier
      // always gets a header. count tracks how many headers have been written.
      var count = 0
      val mixedData = mutableListOf<StreamData>()
      // With no topic row, startedWrite begins true and nothing is ever inserted.
      var startedWrite = pushTopics == null
      for (item in displayData) {
        val pubEpoch = item.contentData.pubEpoch
        // Articles without pubEpoch get no header and stay under the previous one.
        if (pubEpoch != null) {
          // The day is taken in the device's default zone.
          val articleDate = Instant.ofEpochMilli(pubEpoch)
              .let { ZonedDateTime.ofInstant(it, ZoneOffset.systemDefault()) }
              .let { it.truncatedTo(ChronoUnit.DAYS) }
          // Only a strictly earlier day opens a new header, so the list is expected newest first.
          if (articleDate.isBefore(lastDate)) {
            // The topic row goes right before the second header. For today A, B and yesterday C,
            // the result is header(today), A, B, topics, header(yesterday), C. If every article
            // falls on one day, the topic row is never shown.
            if (!startedWrite && count > 0) {
              mixedData.add(pushTopics!!)
              startedWrite = true
            }
            // Each header is keyed by the guid of the first article of its day.
            mixedData.add(DateTopperData(item.contentData.guid, articleDate))
            count++
            lastDate = articleDate
          }
        }
        mixedData.add(item)
      }
      // setData replaces the whole list, then notifyDataSetChanged triggers a full redraw.
      streamAdapter.setData(mixedData)
      streamAdapter.notifyDataSetChanged()
    }
  }

  /**
   * Falls back to UNKNOWN when no subcategory is set.
   */
  override fun getSubcatType(): SubcategoryType =
    subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN

  override fun getLoggingTag(): String = TAG

  override fun getRefreshableViewLayoutId() = R.layout.fragment_notification_stream

  class TabDecorations : RecyclerView.ItemDecoration() {
    private fun getViewHolder(itemView: View, parent: RecyclerView): RecyclerView.ViewHolder {
      return parent.getChildViewHolder(itemView)
    }

    private fun shouldDecorateTab(viewHolder: RecyclerView.ViewHolder?): Boolean {
      return viewHolder is NotificationTeaseViewHolder && viewHolder.tabColor != null
    }

    /**
     * Runs on every frame for each attached child. The strip spans from x=0 to the child's left
     * edge, and its top and bottom include translationY so it follows animations. For example,
     * left=16, top=100, bottom=300 and translationY=-20.4 give Rect(0, 80, 16, 280).
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
      super.onDraw(c, parent, state)
      for (index in 0 until parent.childCount) {
        val child = parent.getChildAt(index)
        val vh = getViewHolder(child, parent)
        if (shouldDecorateTab(vh)) {
          // tabColor was checked non-null in shouldDecorateTab just above.
          val color = (vh as NotificationTeaseViewHolder).tabColor!!
          val rectangle = ColorDrawable(color).apply {
            val left = 0
            val top = (child.top + child.translationY).roundToInt()
            val right = child.left
            val bottom = (child.bottom + child.translationY).roundToInt()
            bounds = Rect(left, top, right, bottom)
          }
          rectangle.draw(c)
        }
      }
    }
  }
}
