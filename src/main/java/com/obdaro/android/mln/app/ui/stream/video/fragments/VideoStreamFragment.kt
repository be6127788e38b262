/*
 * Shows a vertical RecyclerView stream of video articles and hands one shared PlayerContainer to
 * whichever video cell is most visible once scrolling stops. Data arrives in
 * updateRefreshableData, which filters and rotates the articles, can prepend a push-topic
 * subscription cell, fills the adapter and requests a pre-roll ad; the ad's VAST tag goes to the
 * first video cell or waits in vastUri until setPlayerContainer uses it. currIndex and currView
 * track the cell that owns the player, and the layout-change listener, the scroll listener and
 * resume() all move it through setPlayerContainer. Fullscreen is a FullscreenVideoFragment pushed
 * onto the back stack: the menu or a rotation to landscape opens it, and back, returnToStream or a
 * rotation to portrait closes it. The player is built lazily, rebuilt in onResume and destroyed in
 * onStop and onDestroyView.
 */
package com.obdaro.android.mln.app.ui.stream.video.fragments

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.Surface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import com.obdaro.android.mln.ads.views.stream.ViewStateInjector
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.VideoData
import com.obdaro.android.mln.app.ui.stream.video.VideoPresenter
import com.obdaro.android.mln.app.ui.stream.video.VideoViewHolder
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.FullscreeningFragment
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.getAdapterItemCount
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import kotlin.properties.Delegates
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class VideoStreamFragment : RefreshableSubcategoryBaseFragment(), FullscreenManagerService.Client, FullscreeningFragment {
  /**
   * Orientation constants that onConfigurationChanged and returnToStream compare against the new
   * configuration and the activity's current one.
   */
  private val PORTRAIT = Configuration.ORIENTATION_PORTRAIT
  private val LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE
  /**
   * Added as an observer of the view lifecycle in onActivityCreated and removed in onDestroyView;
   * after each data update it injects stream ads through adPlacer.
   */
  private val viewStateInjector = ViewStateInjector()


  private lateinit var streamAdapter: StreamDataListAdapter
  private lateinit var uri: MlnUri
  private lateinit var streamAdMediator: AdMediator<AdResponse.Stream>
  private lateinit var videoAdMediator: AdMediator<AdResponse.Video>
  /**
   * Null until setupRefreshableView creates it; stream ads are injected only once it is set.
   */
  private var adPlacer: AdPlacer? = null
  private val isRotationAllowed = true
  /**
   * Read from the arguments in onCreate and cleared by the first setPlayerContainer call, so it
   * forces autoplay for one cell only, even when the autoplay setting is off.
   */
  private var playFirstVideoOverride = false
  /**
   * Non-null only while the fullscreen video fragment is shown; many methods use it as the "in
   * fullscreen" test.
   */
  private var fullscreenFrag: FullscreenVideoFragment? = null
  /**
   * Adapter position of the cell that owns the player; -1 means none yet, and then resume() defers
   * itself through resumePending.
   */
  private var currIndex: Int = -1

  /**
   * Requests a pre-roll and handles the result on the main thread. If the adapter already has
   * items, the VAST tag goes straight to the first video cell's presenter; otherwise it is parked
   * in vastUri for setPlayerContainer.
   */
  private fun requestVideoAd() {
    videoAdMediator.request(requireContext())
        .toSingle()
        .observeOn(AndroidSchedulers.mainThread())
        .map {
          Timber.i("Obtained pre-roll response")

          if (streamAdapter.itemCount > 0) {
            // When a subscription cell is present it sits at position 0, so the first video is at
            // position 1; without one the first video is at 0.
            val firstVideoIndex = if (hasSubscription) 1 else 0
            (streamAdapter.getCell(firstVideoIndex).presenter as? VideoPresenter)?.run {
              it.vastTagUri?.let { uri -> setVastTag(uri) }
            }
          } else {
            vastUri = it.vastTagUri
          }
        }.onErrorReturn {
          when (it) {
            is NoSuchElementException -> Timber.v("No Ad fill found for pre-roll")
            else -> Timber.w(it, "Error when attempting to request pre-roll")
          }
        }.subscribe()
  }

  /**
   * updateRefreshableData sets this; only a real change rebuilds the options menu, which lets
   * onCreateOptionsMenu show or hide the fullscreen button.
   */
  private var canFullscreen: Boolean by Delegates.observable(true) { _, oldVal, newVal ->
    if (oldVal != newVal) {
      activity?.invalidateOptionsMenu()
    }
  }

  /**
   * Runs after each layout. When the holder at currIndex is a video cell, it pauses the player,
   * attaches it to that cell and unregisters itself, so each registration attaches the player
   * once. If the holder is not laid out yet, the listener stays registered and tries again on the
   * next layout.
   */
  private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
    if (currIndex >= 0 && currIndex < streamAdapter.itemCount) {
      refreshableView.run {
        if (childCount > 0) {
          val currViewHolder = getVH(currIndex)
          if (currViewHolder is VideoViewHolder) {
            // Clears playWhenReady before the player moves; setPlayerContainer then decides
            // autoplay for the cell.
            getPlayerContainer().player.playWhenReady = false
            setPlayerContainer(currIndex, currViewHolder)
            removeLayoutChangeListener()
          }
        }

      }
    }
  }

  private var playerContainer: PlayerContainer? = null
  private var firstContentLoad = true
  /**
   * Last orientation handled by onConfigurationChanged, so repeated configuration callbacks for
   * the same orientation do nothing.
   */
  private var currOrientation = Configuration.ORIENTATION_PORTRAIT
  /**
   * Passed to each cell along with the player; prepareForResume resets it to true.
   */
  private var withAudio = true
  private var currView: VideoViewHolder? = null
  /**
   * Set by onSaveInstanceState and onStop and cleared in onResume; returnToStream and
   * onConfigurationChanged do nothing while it is true.
   */
  private var stopped = false
  /**
   * Set when resume() runs before currIndex is known; updateRefreshableData retries the resume
   * after loading data.
   */
  private var resumePending = false
  private var vastUri: Uri? = null
  /**
   * Blocks re-entrant onConfigurationChanged calls while a rotation is being handled.
   */
  private var configuring = false
  /**
   * Tells index arithmetic whether position 0 holds the subscription cell instead of a video.
   */
  private var hasSubscription = false

  /**
   * Player listener that getPlayerContainer and onResume attach to the container.
   */
  private val eventListener = object : Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
      // Without a context there is no fullscreen manager, so the listener destroys the player and
      // returns.
      val fullscreenManager: FullscreenManagerService? = context?.let { getFullscreenManager(it) }
      if (fullscreenManager == null) {
        Timber.i("destroying player in listener and returning")
        playerContainer?.destroy()
        return
      }

      // Auto-advance: when playback ends while meant to play, outside fullscreen and with autoplay
      // on, scroll to the next cell; once scrolling stops, the scroll listener attaches the player
      // there.
      if (playbackState == Player.STATE_ENDED && playWhenReady && fullscreenFrag == null && autoPlay) {
        next()
      }
      // Paused playback releases the keep-screen-on request, but only while this fragment is the
      // active one.
      if (playWhenReady.not() && isActiveFragment(this@VideoStreamFragment)) {
        fullscreenManager.keepScreenOn(subcategoryId, false)
      }
    }
  }

  private fun getFullscreenManager(context: Context) = FullscreenManagerService.Util.getService(context)

  override fun isRotationAllowed(): Boolean {
    return isRotationAllowed
  }

  private fun removeLayoutChangeListener() {
    refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
  }

  /**
   * Returns null when the position is off screen or not laid out yet.
   */
  private fun getVH(adapterPosition: Int): RecyclerView.ViewHolder? {
    return refreshableView.findViewHolderForAdapterPosition(adapterPosition)
  }

  /**
   * Hands the shared player to a video cell, only while this fragment is active and attached.
   * Moving to a different index first pauses the old cell and detaches its player. A parked VAST
   * tag is applied to the new cell's presenter once and then cleared. In fullscreen, the skip
   * buttons and the fullscreen fragment follow the new video.
   */
  private fun setPlayerContainer(newIndex: Int, newViewHolder: VideoViewHolder) {
    if (isActiveFragment(this@VideoStreamFragment) && context != null) {
      if (null == playerContainer && this@VideoStreamFragment.context != null) {
        playerContainer = PlayerContainer.buildContainer(requireContext())
      }

      // The one-off override turns autoplay on for this cell even when the setting is off; the
      // local value shadows the property for the rest of the method.
      val autoPlay = (autoPlay or playFirstVideoOverride)
      playFirstVideoOverride = false

      if (newIndex != currIndex) {
        currView?.pauseMedia()
        currView?.removePlayer()
      }

      if (vastUri != null) {
        (streamAdapter.getCell(newIndex).presenter as? VideoPresenter)?.run {
          setVastTag(vastUri!!)
        }
        vastUri = null
      }

      newViewHolder.setPlayerContainer(getPlayerContainer(), autoPlay, withAudio)
      currIndex = newIndex
      currView = newViewHolder

      if (fullscreenFrag != null) {
        configureSkipButtons()
        updateFullscreenFrag()
      }
    }
  }

  /**
   * Enables or disables prev and next in fullscreen from currIndex relative to the first video.
   * Example: with a subscription, currIndex 1 and itemCount 5, relativeIndex is 0, so prev is
   * disabled and next is enabled because 0 < 4.
   */
  private fun configureSkipButtons() {
    val firstVideoIndex = if (hasSubscription) 1 else 0
    val relativeIndex = currIndex - firstVideoIndex
    if (relativeIndex > 0) fullscreenFrag?.enablePrev() else fullscreenFrag?.disablePrev()
    if (relativeIndex < streamAdapter.itemCount - 1) fullscreenFrag?.enableNext() else fullscreenFrag?.disableNext()
  }

  /**
   * Creates or reuses the fullscreen fragment and fills it from the current cell. Menu fullscreen
   * gets an explicit player size and VIDEO_TAG; landscape gets FULLSCREEN_TAG. Without a
   * fullscreen manager nothing changes, and fullscreenFrag may stay null.
   */
  private fun buildFullscreenFrag(forLandscape: Boolean) {
    val fullscreenManager = context?.let { getFullscreenManager(it) }
    if (fullscreenManager != null) {
      setFullscreen(fullscreenManager, true)
      if (fullscreenFrag == null) {
        fullscreenFrag = FullscreenVideoFragment()
      }
      fullscreenFrag?.run {
        if (!forLandscape) {
          setPlayerSize(this@VideoStreamFragment.videoHeight, this@VideoStreamFragment.videoWidth)
          TAG = PlayerActivity.VIDEO_TAG
        } else {
          TAG = PlayerActivity.FULLSCREEN_TAG
        }
        setTitle(this@VideoStreamFragment.videoTitle)
        setPlayer(this@VideoStreamFragment.getPlayerContainer())
        setShareData(this@VideoStreamFragment.shareData)
      }
    } else {
      Timber.w("unable to obtain a FullscreenManager. will not fullscreen")
    }
  }

  /**
   * Keeps the fullscreen fragment in step with the current cell after the player moves: it resumes
   * playback and copies the title, player, share data and ad view bits.
   */
  private fun updateFullscreenFrag() {
    currView?.run {
      playMedia()
    }
    fullscreenFrag?.run {
      setTitle(this@VideoStreamFragment.videoTitle)
      setPlayer(this@VideoStreamFragment.getPlayerContainer())
      setShareData(this@VideoStreamFragment.shareData)
    }
    currView?.let { view ->
      fullscreenFrag?.setAdViewBits(view.adViewBits)
    }
  }

  /**
   * Entering fullscreen starts playback, sets the fullscreen UI flags and lets the rotation
   * sensors choose the orientation. Leaving clears the flags and forces portrait until the device
   * is rotated.
   */
  private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
    if (fullscreen) {
      currView?.playMedia()
      manager.setFullscreenUiFlags(subcategoryId, true)
      manager.useRotationSensors(subcategoryId)
    } else {
      manager.setFullscreenUiFlags(subcategoryId, false)
      manager.forcePortraitTillRotate(subcategoryId)
    }
  }

  /**
   * False while detached; otherwise the stored autoplay preference from ExoUtils.
   */
  val autoPlay: Boolean
    get() = context?.run {
      ExoUtils.getAutoPlay(requireContext())
    } ?: false


  /**
   * Leaves fullscreen, but only when active, not stopped and a fullscreen manager exists. It
   * restores the normal UI, pops the fullscreen fragment, drops the reference and resumes media in
   * the stream. Leaving landscape fullscreen while not in portrait jumps the list to currIndex so
   * the playing cell stays in view.
   */
  fun returnToStream(fragTag: String) {
    val fullscreenManager = context?.let { getFullscreenManager(it) }
    if (isActiveFragment(this@VideoStreamFragment) && !stopped && fullscreenManager != null) {
      Timber.e("setting fullscreen false in returnToStream()")
      setFullscreen(fullscreenManager, false)
      if (fragTag == PlayerActivity.FULLSCREEN_TAG &&
          (activity?.resources?.configuration == null
              || activity?.resources?.configuration?.orientation != PORTRAIT)) {
        //scroll to current index after exit fullscreen
        scrollToPosition(currIndex, false)
      }
      // Removes the fragment that launchFullscreen added, synchronously, before the reference is
      // cleared.
      activity?.supportFragmentManager?.popBackStackImmediate()
      fullscreenFrag?.removeAdViewBits()
      fullscreenFrag = null
      resumeMedia()
    } else {
      Timber.d("unable to return to stream: isActiveFragment()=${isActiveFragment(this@VideoStreamFragment)}: stopped=$stopped")
    }
  }

  /**
   * Read from the current cell; with no cell they give null, and the video size gives 0.
   */
  val shareData: Shareable.Share?
    get() = currView?.getShareData()

  val videoTitle: String?
    get() = currView?.getTitle()

  val videoHeight: Int
    get() = currView?.getVideoHeight() ?: 0

  val videoWidth: Int
    get() = currView?.getVideoWidth() ?: 0

  // Builds the player container on first use
  fun getPlayerContainer(): PlayerContainer {
    if (null == playerContainer && this@VideoStreamFragment.context != null) {
      playerContainer = PlayerContainer.buildContainer(requireContext())
      playerContainer?.player?.run {
        addListener(FullscreenManagerService.Util.getWakeScreenOnPlayListener(requireContext(), subcategoryId))
      }
      // A container built while this fragment is not the active one never autoplays.
      if (isActiveFragment(this@VideoStreamFragment)) {
        playerContainer!!.autoPlay = autoPlay
      } else {
        playerContainer!!.autoPlay = false
      }
      playerContainer?.addListener(eventListener)
    }

    // Throws when there is still no container, that is when called without a context before one
    // was built.
    return playerContainer!!
  }

  fun pauseMedia() {
    currView?.pauseMedia()
  }

  /**
   * Gives playback back to the current cell. When currView is null it is recovered from the holder
   * at currIndex if that holder is laid out. The container's playing state is passed so the cell
   * keeps it. Does nothing but log when inactive, detached or without a container.
   */
  fun resumeMedia() {
    if (isActiveFragment(this@VideoStreamFragment) && playerContainer != null && this@VideoStreamFragment.context != null) {
      if (null == currView) {
        val count = refreshableView.getAdapterItemCount()
        if (currIndex >= 0 && count > currIndex) {
          val viewHolder = getVH(currIndex)
          if (viewHolder is VideoViewHolder) {
            currView = viewHolder
          }
        }
      }
      currView?.resumeMedia(getPlayerContainer(), getPlayerContainer().playing())
      if (fullscreenFrag != null) {
        updateFullscreenFrag()
      }
    } else {
      Timber.w("playerContainer is null in resume media")
    }
  }

  /**
   * Scrolls only to a valid adapter index; an out-of-range index is just logged.
   */
  private fun scrollToPosition(index: Int, smoothScroll: Boolean = true) {
    val itemCount = streamAdapter.itemCount
    if (index >= 0 && itemCount > index) {
      if (smoothScroll) {
        object : LinearSmoothScroller(refreshableView.context) {
          override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Returns milliseconds per pixel, which is 200 ms per inch of travel. Example: at 400
            // dpi that is 0.5 ms per pixel.
            return 200f / displayMetrics.densityDpi
          }

          override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Puts the target item's top at the top of the list whatever the snap preference, so
            // the item scrolled to starts at the top.
            return boxStart - viewStart
          }

        }.apply {
          targetPosition = index
        }.let { smoothScroller ->
          refreshableView?.layoutManager?.apply {
            startSmoothScroll(smoothScroller)
          }
        }
      } else {
        refreshableView?.layoutManager?.apply {
          scrollToPosition(index)
        }
      }
    } else {
      Timber.d("VideoStream: scrollToPosition(index=$index) -> index $index is invalid")
    }
  }

  /**
   * previous and next move one adapter position; the scroll-idle handling then picks the cell that
   * gets the player.
   */
  fun previous() {
    if (currIndex - 1 >= 0) {
      scrollToPosition(currIndex - 1)
    }
  }

  fun next() {
    if (currIndex + 1 < streamAdapter.itemCount) {
      scrollToPosition(currIndex + 1)
    } else {
      // At the last item there is nothing to advance to, so the keep-screen-on request is
      // released.
      getFullscreenManager(requireContext())
          ?.keepScreenOn(subcategoryId, false)
    }
  }

  /**
   * In fullscreen, back returns to the stream and consumes the press.
   */
  override fun backPressed(): Boolean {
    fullscreenFrag?.run {
      returnToStream(TAG)
      return true
    }

    return false
  }

  /**
   * Builds the fullscreen fragment, hides the cell's controls, passes the ad view bits and adds
   * the fragment over R.id.container on the back stack, under the tag returnToStream checks. The
   * pending transaction runs at once so the skip buttons can be set on the added fragment.
   */
  private fun launchFullscreen(forLandscape: Boolean) {
    buildFullscreenFrag(forLandscape)
    activity?.run {

      val fullscreenTag: String = if (forLandscape) PlayerActivity.FULLSCREEN_TAG else PlayerActivity.VIDEO_TAG

      currView?.run {
        hideController()
        fullscreenFrag?.setAdViewBits(adViewBits)
      }

      fullscreenFrag?.let {
        supportFragmentManager.beginTransaction()
            .add(R.id.container, it, fullscreenTag)
            .addToBackStack(fullscreenTag)
            .commit()
      }
      supportFragmentManager.executePendingTransactions()
      configureSkipButtons()
    }
  }

  override fun getSubcatType(): SubcategoryType {
    return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
  }

  override fun getLoggingTag() = TAG

  /**
   * One-time setup of decorations, an adapter with subscription, video and stream-ad cells, a
   * vertical layout manager, the scroll listener and the ad mediators.
   */
  override fun setupRefreshableView(view: RecyclerView) {
    val resources = resources
    val dimension = resources.getDimension(R.dimen.gallery_stream_vertical_padding)
    val marginDecoration = MarginItemDecoration(MarginItemDecoration.Spec.newSpec(0f), MarginItemDecoration.Spec.newSpec(dimension))
    view.addItemDecoration(marginDecoration)
    val inset = resources.getDimension(R.dimen.gallery_divider_inset).toInt()
    val dividerHeight = resources.getDimension(R.dimen.stream_divider_height).toInt()
    val divider = DividerDecoration(ColorDrawable(Color.parseColor("#38FFFFFF")), dividerHeight, inset)
    view.addItemDecoration(divider)
    val extensions = StreamExtensionBuilder().subscriptionCell(true).videoCell().streamAds(true).createExtensions()
    val hook = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)
    streamAdapter = StreamDataListAdapter(extensions)
    streamAdapter.addHook(hook)

    refreshableView.apply {
      isNestedScrollingEnabled = false
      adapter = streamAdapter
      layoutManager = LinearLayoutManager(this@VideoStreamFragment.context, LinearLayoutManager.VERTICAL, false)
      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // Any scroll movement cancels a pending auto-advance in the player.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          this@VideoStreamFragment.playerContainer?.run {
            cancelNext()
          }
        }

        // When scrolling stops, picks the video cell with the largest visible share of its height.
        // Fully visible items are checked first; partly visible ones are checked only when no item
        // is fully visible.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
          super.onScrollStateChanged(recyclerView, newState)
          val manager = refreshableView.layoutManager as LinearLayoutManager
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            var visibleRange = IntRange(manager.findFirstCompletelyVisibleItemPosition(), manager.findLastCompletelyVisibleItemPosition())
            // -1 means no item is fully visible, for example when one item is taller than the
            // list.
            if (visibleRange.first == -1) {
              visibleRange = IntRange(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())
            }
            var highestPercentage = 0f
            var highestIndex = -1
            for (item in visibleRange) {
              if (item == -1) {
                break
              }
              val rect = Rect()
              val view = manager.findViewByPosition(item)
              if (view != null) {
                val holder = getVH(item)
                if (holder is VideoViewHolder) {
                  view.getGlobalVisibleRect(rect)
                  // Visible share of the item's height. Example: 300 of 600 px on screen gives
                  // 0.5.
                  val visiblePercentage = rect.height().toFloat() / view.height
                  if (visiblePercentage > highestPercentage) {
                    highestPercentage = visiblePercentage
                    getVH(item)
                    highestIndex = item
                  }
                }
              }
            }
            Timber.d("playable index for ${subcategory.name} is $highestIndex")
            // If the chosen holder is no longer a video cell, the list steps one more item away
            // from the old currIndex, in the direction of travel.
            if (highestIndex != -1) {
              val viewHolder = getVH(highestIndex)
              if (viewHolder is VideoViewHolder) {
                setPlayerContainer(highestIndex, viewHolder)
              } else if (highestIndex > currIndex) {
                currIndex = highestIndex
                scrollToPosition(currIndex + 1)
              } else {
                currIndex = highestIndex
                scrollToPosition(currIndex - 1)
              }
            }
          }
        }
      })
    }

    MobileLocalNews.getAdModule().run {
      val targeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
      // The video ad is requested at full screen width with a 16:9 height. Example: 1080 px wide
      // gives 1080 * 9 / 16 = 607 px after integer division.
      val screenWidth = Resources.getSystem().displayMetrics.widthPixels
      val screenHeight = screenWidth * 9 / 16

      streamAdMediator = manager.createStreamMediator(ContextId.CATEGORY, targeting)
      videoAdMediator = manager.createVideoMediator(ContextId.MEDIA, targeting.copy(size = AdTargeting.Size(width = screenWidth, height = screenHeight)))
      adPlacer = AdPlacer.create(config, ContextId.CATEGORY)
    }
  }

  /**
   * Rebuilds the list. It keeps non-null articles with video media, rotates them so the first one
   * matching the uri's article filter comes first, wraps them as VideoData cells and may prepend a
   * subscription cell.
   */
  override fun updateRefreshableData(data: MutableList<Article?>) {
    var videoArticles = data.asSequence().filterNotNull().filter(Article::hasVideoMedia).toMutableList()
    // Example: videos [A, B, C, D] with a filter matching C give startIndex 2 and newArticles [C,
    // D, A, B]. With no filter or no match, startIndex is 0 and the order is unchanged.
    var startIndex = uri.articleFilter?.let { filter ->
      videoArticles.withIndex().firstOrNull {
        filter.call(it.value)
      }?.index
    } ?: 0

    var newArticles = mutableListOf<Article>()

    for (i in startIndex until videoArticles.size) {
      newArticles.add(videoArticles[i])
    }

    for (i in 0 until startIndex) {
      newArticles.add(videoArticles[i])
    }

    var newData = newArticles.asSequence()
        .map {
          VideoData.newInstance(it, subcategory)
        }.toMutableList<StreamData>()

    // Non-empty input with no video articles shows a content error and disables fullscreen. Empty
    // input falls through to the normal path.
    if (newData.isEmpty() && !data.isEmpty()) {
      canFullscreen = false
      setError(EmptiableListContainer.ErrorType.CONTENT, true)
    } else {
      val pushModule = MobileLocalNews.getPushModule()
      val topicManager = pushModule.pushManager.topicManager
      val channelId = subcategory.pushInfo?.let { pushInfo ->
        pushInfo.channelId
      }
      // The subscription cell goes at position 0 only when the channel is subscribable and a
      // subscription with a channel is found.
      if (pushModule.channelIsSubscribable(channelId)) {
        topicManager.getSubscription(channelId)?.let { subscription ->
          subscription.channel?.let { topicChannel ->
            newData.add(0, PushTopicData.newInstance(topicChannel))
            hasSubscription = true
          }
        }
      } else {
        hasSubscription = false
      }

      canFullscreen = true
    }

    refreshableView.apply {
      // Removing before adding leaves exactly one registration, so the player attaches once the
      // new data is laid out.
      removeOnLayoutChangeListener(layoutChangeListener)
      addOnLayoutChangeListener(layoutChangeListener)
    }
    streamAdapter.setData(newData)
    streamAdapter.notifyDataSetChanged()

    adPlacer?.let { placer ->
      viewStateInjector.inject(streamAdMediator, refreshableView, placer)
    }

    // Only on the first load, currIndex is set to the filter-matched article. After the rotation
    // that article is at 0, and with no match currIndex is 0 as well. With a subscription cell,
    // currIndex is 1 and the list is not scrolled.
    if (firstContentLoad) {
      firstContentLoad = false
      currIndex = uri.articleFilter?.let { filter ->
        newArticles.firstOrNull {
          filter.call(it)
        }?.let {
          newArticles.withIndex().firstOrNull {
            newKey -> newKey.value == it
          }
        }?.index
      } ?: 0
      if (hasSubscription) {
        currIndex = 1
      } else {
        refreshableView.scrollToPosition(currIndex)
      }
    }

    // A resume deferred earlier because currIndex was -1 is retried now.
    if (resumePending) {
      resumePending = false
      prepareForResume()
      resume()
    }

    requestVideoAd()
  }


  /**
   * Marks the fragment stopped so no fullscreen transition runs after the state is saved.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    stopped = true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    currView = null
    setHasOptionsMenu(true)
    // The cast throws if the uri argument is absent; newInstance always supplies it.
    uri = arguments?.getSerializable(EXTRA_TARGET_URI) as MlnUri
    playFirstVideoOverride = arguments?.getBoolean(EXTRA_PLAY_FIRST_VIDEO_OVERRIDE) ?: false
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    viewLifecycleOwner.lifecycle.addObserver(viewStateInjector)
  }

  /**
   * Rebuilds the player if onStop destroyed it and re-adds its listeners. prepareForResume then
   * re-registers the layout listener. Fullscreen or normal UI flags are restored to match
   * fullscreenFrag before the player is reattached.
   */
  override fun onResume() {
    super.onResume()
    stopped = false
    if (context == null) {
      Timber.w("trying to resume VideoStreamFragment with no context. returning.")
      return
    }

    if (playerContainer == null) {
      playerContainer = PlayerContainer.buildContainer(requireContext())
    }

    playerContainer?.player?.run {
      addListener(FullscreenManagerService.Util.getWakeScreenOnPlayListener(requireContext(), subcategoryId))
    }
    prepareForResume()

    playerContainer!!.autoPlay = autoPlay
    playerContainer?.addListener(eventListener)

    context?.let { getFullscreenManager(it) }?.let {
      setFullscreen(it, fullscreenFrag != null)
    }

    resume()
  }

  /**
   * Unregisters the layout listener, pauses the current cell and cancels any pending auto-advance.
   */
  override fun onPause() {
    super.onPause()
    removeLayoutChangeListener()
    pauseMedia()
    playerContainer?.cancelNext()
  }

  /**
   * Releases the player; onResume builds a new one.
   */
  override fun onStop() {
    super.onStop()
    playerContainer?.destroy()
    playerContainer = null
    stopped = true
    refreshableView?.run {
      removeLayoutChangeListener()
    }
  }

  /**
   * Removes the listeners, clears keep-screen-on and releases the player together with the view.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    viewLifecycleOwner.lifecycle.removeObserver(viewStateInjector)
    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    refreshableView.clearOnScrollListeners()
    refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
    playerContainer?.removeListener(eventListener)
    currView?.removePlayer()
    playerContainer?.destroy()
    playerContainer = null
  }

  /**
   * Handles a rotation only while active, not stopped and not already handling one. Portrait with
   * display rotation 0 closes fullscreen after jumping to the current cell. Landscape on a rotated
   * display closes any menu fullscreen and opens landscape fullscreen. currOrientation turns
   * repeated callbacks into no-ops.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    if (!isActiveFragment(this@VideoStreamFragment) || configuring) {
      return
    }

    if (stopped) {
      return
    }
    configuring = true

    val activeConfig = activity?.resources?.configuration
    val activeOrientation = activeConfig?.orientation
    val display: Display? = (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay

    if (newConfig.orientation == PORTRAIT &&
        activeOrientation != null &&
        activeOrientation == PORTRAIT &&
        display != null &&
        display.rotation == Surface.ROTATION_0 &&
        currOrientation != PORTRAIT) {
      currOrientation = PORTRAIT
      fullscreenFrag?.let {
        scrollToPosition(currIndex, smoothScroll = false)
        returnToStream(PlayerActivity.FULLSCREEN_TAG)
      }
    } else if (newConfig.orientation == LANDSCAPE) {
      if (activeOrientation != null &&
          activeOrientation == LANDSCAPE &&
          (display == null || display.rotation != Surface.ROTATION_0) &&
          currOrientation != LANDSCAPE) {
        currOrientation = LANDSCAPE
        if (null != fullscreenFrag) {
          returnToStream(PlayerActivity.VIDEO_TAG)
        }
        launchFullscreen(true)
      }
    }
    super.onConfigurationChanged(newConfig)
    configuring = false
  }

  /**
   * In portrait with a fullscreen fragment open it only resumes media. Otherwise it reattaches the
   * player to currView, or falls back to resumeMedia; with no currIndex it defers through
   * resumePending.
   */
  private fun resume() {
    if (activity?.resources?.configuration?.orientation == PORTRAIT && fullscreenFrag != null) {
      resumeMedia()
      return
    }
    if (currIndex > -1) {
      currView?.run {
        setPlayerContainer(currIndex, this)
      } ?: resumeMedia()
    } else {
      resumePending = true
      Timber.w("unable to resume. Will try later: visible:${isVisibleToUser()} currIndex:$currIndex")
    }
  }

  /**
   * Shared by onResume and the deferred resume in updateRefreshableData.
   */
  private fun prepareForResume() {
    resumePending = false
    refreshableView?.addOnLayoutChangeListener(layoutChangeListener)
    withAudio = true
    playerContainer?.autoPlay = autoPlay
  }

  /**
   * The fullscreen menu is inflated only while canFullscreen is true.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    if (canFullscreen) {
      inflater.inflate(R.menu.video_stream_menu, menu)
      AppThemeTinter.colorizeMenu(menu, Color.WHITE)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    when (item.itemId) {
      // Fullscreen opened from the menu uses non-landscape mode.
      R.id.fullscreen_button -> launchFullscreen(false)
      android.R.id.home -> activity?.finish()
    }

    return super.onOptionsItemSelected(item)
  }

  override fun getRefreshableViewLayoutId(): Int {
    return R.layout.fragment_video_stream
  }

  companion object {
    private val TAG = VideoStreamFragment::class.java.simpleName
    private val EXTRA_TARGET_URI = TAG + ".EXTRA_TARGET_URI"
    private val EXTRA_PLAY_FIRST_VIDEO_OVERRIDE = TAG + ".EXTRA_PLAY_FIRST_VIDEO_OVERRIDE"
    /**
     * Builds the base subcategory arguments and adds the uri and the autoplay override that
     * onCreate reads.
     */
    @JvmStatic
    fun newInstance(uri: MlnUri, playFirstVideoOverride: Boolean) = VideoStreamFragment()
        .also { frag ->
          frag.arguments = with(SubcategoryBaseFragment.createArguments(uri) ?: Bundle()) {
            putSerializable(EXTRA_TARGET_URI, uri)
            putBoolean(EXTRA_PLAY_FIRST_VIDEO_OVERRIDE, playFirstVideoOverride)
            this
          }
        }
  }
}
