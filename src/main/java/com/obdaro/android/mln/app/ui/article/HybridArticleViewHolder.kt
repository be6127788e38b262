/*
 * Shows one article as a page in a RecyclerView stream. It drives a NativeController and an
 * ArticleViewGroup web view, reacts to paging states from PagingLayoutManager, handles signals
 * raised by the web view, and loads four ad placements. bind stores the data and sets up the
 * push-subscription topper. The Active page state loads the content into the web view, and the web
 * view's ready signal starts the ad requests. Each ad result, including a failure, is stored, and
 * showAds fills the slots in fold, footer, related, bottom order. setVisibility pauses or resumes
 * everything, and unbind tears down subscriptions and ads; bind itself never clears ad state.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.article.ArticleAdapter.HybridArticleAdapterViewHolder
import com.obdaro.android.mln.app.ui.article.ArticleAdapter.StreamArticleData
import com.obdaro.android.mln.app.ui.article.controllers.NativeController
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.GenericRecordableEvent
import com.obdaro.android.mln.views.ArticleViewGroup
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.android.mln.views.PagingLayoutManager.PageController
import com.obdaro.android.mln.web.signals.AppEventSignal
import com.obdaro.android.mln.web.signals.NavigationSignal
import com.obdaro.android.mln.web.signals.OpenSignal
import com.obdaro.android.mln.web.signals.SignalReceiver
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ChannelType
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.data.PushInfo
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.dp
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.lang.kotlin.addTo
import rx.subscriptions.CompositeSubscription
import timber.log.Timber
import kotlin.math.roundToInt

class HybridArticleViewHolder(
    private val articleViewGroup: ArticleViewGroup,
    val controller: NativeController
) : RecyclerView.ViewHolder(articleViewGroup),
    HybridArticleAdapterViewHolder,
    PageController, SignalReceiver,
    Subscribable
{

    // Starts true and is cleared only by doneLoading; unbind sets it back to true for the next
    // article.
    override var shouldPreventScrollingDown : Boolean = true

    // Set by doneLoading and reset by unbind; loadContent uses it to choose between a full web
    // load and a simple reactivation.
    private var loadedContent = false
    private var articleData: StreamArticleData? = null

    // A null response means the placement was disabled for the article or its request failed; the
    // bit still counts as delivered so later slots can be shown.
    data class ArticleAdBit(val response: AdResponse.WebAd?, val placementId: PlacementId)
    private var foldAd: ArticleAdBit? = null
    private var footerAd: ArticleAdBit? = null
    private var taboolaAd: ArticleAdBit? = null
    private var bottomAd: ArticleAdBit? = null
    // Holds the in-flight ad requests of the latest requestAd call; it is cleared there and
    // unsubscribed in unbind.
    private var adSubscription: CompositeSubscription? = null
    // Null until the first paging state after creation or unbind, which makes the next onPageState
    // call count as the first one.
    private var pageState: PagingLayoutManager.PageState? = null
    // Millisecond timestamp taken by startLoading, or -1 outside a load; itemLoaded and
    // doneLoading measure durations against it.
    private var loadStart = 0L
    private var isVisible = false

    // Smooth-scrolls the parent RecyclerView back to this holder's position; nothing happens when
    // the item view is not a direct child of a RecyclerView.
    private val pageUpListener = View.OnClickListener {
        val recyclerView = this.itemView.parent as? RecyclerView
        recyclerView?.smoothScrollToPosition(adapterPosition)
    }

    // Registers this holder as the page controller of its own item view so PagingLayoutManager can
    // call onPageState. The chrome client is null unless hosted by an ArticleStreamActivity, and
    // the controller becomes the card progress listener only if it implements
    // CardProgressListener.
    init {
        PagingLayoutManager.setPageController(this.itemView, this)
        val chromeClient = (context as? ArticleStreamActivity)?.getChromeClient()
        articleViewGroup.setupWebView(this, chromeClient)
        setFontSize(getFontSizeIndex())
        if (controller is HybridArticleViewHolder.CardProgressListener){
            articleViewGroup.cardProgressListener = controller
        }
        loadStart = -1
    }

    override val peekHeight: Int?
        get() = controller.getPeekHeight()


    // Binding does not load the web content; that waits until the page state becomes Active.
    override fun bind(data: StreamArticleData) {
        articleData = data
        setFontSize(getFontSizeIndex())

        controller.bind(data.article, data.subcategory)
        configureTopper(data.article.pushInfo)
    }

    // Hiding deactivates the controller, pauses the web view, then pauses each stored ad. Showing
    // re-reads the stored font size index so a change made while hidden is applied, then resumes
    // the ads before reactivating the controller and web view.
    override fun setVisibility(isVisible: Boolean) {
        this.isVisible = isVisible
        if (!isVisible) {
            controller.setActive(false)
            articleViewGroup.pause()
            foldAd?.response?.onPause()
            footerAd?.response?.onPause()
            taboolaAd?.response?.onPause()
            bottomAd?.response?.onPause()

        } else {
            setFontSize(getFontSizeIndex())
            foldAd?.response?.onResume()
            footerAd?.response?.onResume()
            taboolaAd?.response?.onResume()
            bottomAd?.response?.onResume()
            controller.setActive(true)
            articleViewGroup.resume()
        }
    }

    // Ads are destroyed and dropped so the next bind starts with empty slots; requestAd returns
    // early only when all four slots are filled.
    override fun unbind() {
        pageState = null
        controller.unbind()
        articleViewGroup.stopMedia()
        articleViewGroup.unload()
        shouldPreventScrollingDown = true
        loadedContent = false
        articleData = null
        adSubscription?.unsubscribe()
        adSubscription = null
        pushSubscription?.unsubscribe()
        pushSubscription = null

        foldAd?.response?.onDestroy()
        footerAd?.response?.onDestroy()
        taboolaAd?.response?.onDestroy()
        bottomAd?.response?.onDestroy()
        foldAd = null
        footerAd = null
        taboolaAd = null
        bottomAd = null
    }

    //region Web View Signals

    override fun onAppEventSignal(signal: AppEventSignal?) {
        // A null signal is ignored; otherwise the event is recorded with the session clock's
        // current instant and the signal's category, action and label.
        signal?.let {
            val session = MLNSession.getExistingInstance(context)
            session.recordEvent(
                GenericRecordableEvent.create(
                    session.clock.instant(),
                    it.eventCategory,
                    it.eventAction,
                    it.eventLabel
                )
            )
        }
    }

    override fun onNavigationSignal(signal: NavigationSignal) {
        val intent = signal.getIntent(context)
        context.startActivity(intent)
    }

    // Acts only while both article and subcategory are bound, passing the current article as the
    // single-item list.
    override fun onOpenSignal(signal: OpenSignal?) {
        val article = articleData?.article
        val subcategory = articleData?.subcategory
        if (article != null && subcategory != null) {
            val intent = signal!!.getIntent(
                context,
                subcategory,
                article,
                ImmutableList.copyOf(listOf(article))
            )

            // handleIntent receives the value unwrapped by get() from what getIntent returned.
            intent.let { signal.handleIntent(context, it.get()) }
        }
    }

    // Resizes the web view to the content height reported by the page.
    override fun onHeightChangeSignal(height: Float) = articleViewGroup.resizeWebView(height)

    // Ads are requested only after the web view reports ready, so ad loading follows the article
    // content; a second ready signal re-requests unless all four slots are already filled.
    override fun onReadySignal() {
        itemLoaded("WebView loaded")

        articleData?.let {
            requestAd(context, it.article, it.subcategory)
        }
    }

    //endregion

    //region Paging Controller

    override fun onPageState(state: PagingLayoutManager.PageState, animate: Boolean) {
        // Taken before the duplicate check and passed to setCardMode, so the view knows when a
        // state is the first one since creation or unbind.
        val firstTime = pageState == null
        // Only consecutive duplicates are ignored; Active, Footer, Active again runs the Active
        // branch twice.
        if (state == pageState) return
        pageState = state

        // Footer is always card mode; a transition is card mode only when it heads toward the
        // footer.
        val isCardMode = when (state) {
            is PagingLayoutManager.PageState.Footer -> true
            is PagingLayoutManager.PageState.Transitioning -> state.toFooter
            else -> false
        }

        // Fraction of the transition completed, e.g. current 30 of total 120 gives 0.25; it is
        // null for any state that is not Transitioning.
        val percentCard: Float? = (state as? PagingLayoutManager.PageState.Transitioning)?.let {
            it.current.toFloat() / it.total.toFloat()
        }

        controller.setCardMode(isCardMode, pageUpListener)
        articleViewGroup.setCardMode(isCardMode, animate, percentCard, firstTime)

        // Every entry into Active reactivates the controller, loads or reactivates the content and
        // marks the article read.
        if (state == PagingLayoutManager.PageState.Active) {
            controller.setActive(true)
            loadContent()
            markArticleAsRead()
        }
    }
    //endregion

    //region Topper
    private fun canPush(pushInfo: PushInfo?): Boolean {
        // Requires device and app push support and push info present, excludes main topics, and
        // lets weather channels through only while weather alerts are enabled.
        val pushModule = MobileLocalNews.getPushModule()
        return pushModule.doesDeviceSupportPush() &&
                pushModule.doesAppSupportPush() &&
                pushInfo != null &&
                !PushManager.isMainTopic(pushInfo.channelId) &&
                !(pushInfo.channelType == ChannelType.WEATHER && !MobileLocalNews.getWeatherModule().isWeatherAlertsEnabled)

    }

    // Only weather and topic channels can be tracked; a null info or any other type gives false.
    private fun isTracking(pushInfo: PushInfo?) = when (pushInfo?.channelType) {
        ChannelType.WEATHER -> isTrackingWeatherChannel(pushInfo.channelId)
        ChannelType.TOPIC -> isTrackingTopic(pushInfo.channelId)
        else -> false
    }

    private fun showSubscriptionTopper(shouldShow: Boolean) {
        val visibility = if (shouldShow) View.VISIBLE else View.GONE
        articleViewGroup.subscriptionTopper.visibility = visibility
    }

    private var pushSubscription: Subscription? = null

    // Shows the topper only for pushable, tracked channels. The previous push subscription is
    // always unsubscribed, even when the topper is now hidden.
    private fun configureTopper(pushInfo: PushInfo?) {
        val showTopper = pushInfo != null && canPush(pushInfo) && isTracking(
            pushInfo
        )

        articleViewGroup.showTopper(showTopper)
        showSubscriptionTopper(showTopper)

        pushSubscription?.unsubscribe()
        if (showTopper) {
            // capture the channel id and type as locals for use in the listeners below
            val channelId = pushInfo!!.channelId
            val channelType = pushInfo.channelType
            // Uses the weather or topic channel name when that channel is tracked; otherwise it
            // logs the id and type and shows an empty name. A lookup that finds nothing yields
            // null text.
            val topicName = if (channelId != null && channelType === ChannelType.WEATHER && isTrackingWeatherChannel(
                    channelId
                )
            ) {
                 getWeatherChannel(channelId)?.channel?.name
            } else if (channelType === ChannelType.TOPIC && isTrackingTopic(channelId!!)) {
                 getTopicChannel(channelId)?.channel?.name
            } else {
                Timber.i("Got a damn topic i cant name (id,type):(" + channelId + "," + channelType.name + ")")
                ""
            }
            articleViewGroup.topicNameView.text = topicName
            // The old listener is removed first so the programmatic isChecked update in
            // setSwitchStatus does not subscribe or unsubscribe.
            articleViewGroup.subscriptionSwitch.setOnCheckedChangeListener(null)
            setSwitchStatus(pushInfo)
            // A user toggle subscribes or unsubscribes the captured channel, then resyncs the
            // switch from the stored subscription status.
            articleViewGroup.subscriptionSwitch.setOnCheckedChangeListener { button: CompoundButton?, isChecked: Boolean ->
                if (channelType === ChannelType.WEATHER) {
                    if (isChecked) {
                        subscribeToWeatherChannel(context, channelId!!)
                    } else {
                        unsubscribeFromWeatherChannel(context, channelId!!)
                    }
                } else if (channelType === ChannelType.TOPIC) {
                    if (isChecked) {
                        subscribeToTopic(context, channelId!!)
                    } else {
                        unsubscribeFromTopic(context, channelId!!)
                    }
                }
                setSwitchStatus(pushInfo)
            }
            // Push updates arrive on the main thread, and the switch is resynced only while the
            // holder is visible and the update is in the REQUESTING state.
            pushSubscription = getPushStreamObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1 { updateStatus: PushManager.UpdateResult ->
                    if (isVisible) {
                        if (updateStatus.state === PushManager.UpdateResult.State.REQUESTING) {
                            setSwitchStatus(pushInfo)
                        }
                    }
                })
        }
    }


    // A null info hides the topper. A tracked topic sets the switch from topic status and returns;
    // a tracked weather channel uses weather status; anything else unchecks it.
    private fun setSwitchStatus(pushInfo: PushInfo?) {
        if (pushInfo == null) {
            Timber.d(articleData?.article?.title + " unable to setSwitchStatus with no pushInfo. Hiding it")
            showSubscriptionTopper(false)
            return
        }
        var status = false
        val channelId = pushInfo.channelId
        val channelType = pushInfo.channelType
        if (channelType === ChannelType.TOPIC && isTrackingTopic(channelId!!)) {
            status = isSubscribedToTopic(context, channelId)
            articleViewGroup.subscriptionSwitch.isChecked = status
            return
        }
        if (channelType === ChannelType.WEATHER && isTrackingWeatherChannel(channelId!!)) {
            status = isSubscribedToWeatherChannel(context, channelId)
        }
        articleViewGroup.subscriptionSwitch.isChecked = status
    }
    //endregion

    //region Helpers

    fun setFontSize(sizeIndex: Int? = null) {
        // The index comes from the argument or the preferences. For example, index 2,
        // scaledDensity 3 and base native size 48 give iosBase 4, baseHeight 16, controller zoom
        // 12 and web font size 20.
        val index = sizeIndex ?: Persistence.getArticleFontSizeIndex(
            MobileLocalNews.getSharedPreferences(
                context
            )
        )
        val density = context.resources.displayMetrics.scaledDensity
        val iosBase = 2*index
        val baseHeight = (controller.getBaseNativeSize() / density).roundToInt()
        controller.setFontZoom(iosBase * density)
        articleViewGroup.setFontSize(baseHeight + iosBase)
    }

    private fun markArticleAsRead() {
        val article = articleData?.article
        val activity = context as? ArticleStreamActivity
        // A non-null message means the article is skipped. Otherwise the paywall is checked by
        // guid and the metric fires only when a subcategory is bound.
        val message: String? = when {
            article == null -> "Content has not yet been resolved"
            activity == null -> "ViewHolder is not hosted by an ArticleStreamActivity"
            else -> {
                Timber.i("Marking article read: %s", article.title)
                activity.checkPaywall(article.guid)

                articleData?.subcategory?.let {
                    activity.fireArticleMetric(it.parent, it, article)
                }
                null
            }

        }
        message?.let {
            Timber.i("Skipping article metrics: %s (%s)", it, articleData?.article?.title)
        }
    }

    // Stores the bit by placement, with disabled and failed ads both logged as failed. Unknown
    // placements are not stored, but showAds still runs.
    private fun setAd(ad: ArticleAdBit) {
        val statusString = if (ad.response != null) "(loaded)" else "(failed)"
        when (ad.placementId) {
            PlacementId.FOLD -> {
                itemLoaded("Fold$statusString")
                foldAd = ad
            }
            PlacementId.FOOTER -> {
                itemLoaded("Footer$statusString")
                footerAd = ad
            }
            PlacementId.RELATED -> {
                itemLoaded("Related$statusString")
                taboolaAd = ad
            }
            PlacementId.BOTTOM -> {
                itemLoaded("Bottom$statusString")
                bottomAd = ad
            }
            else -> {}
        }
        showAds()
    }

    // Each slot is filled only once every earlier placement has delivered, so the slots appear in
    // order whatever the arrival order. Each call re-sets all filled slots, and a response of
    // another subtype becomes null.
    private fun showAds() {
        if (foldAd != null) {
            articleViewGroup.setFoldAd(foldAd?.response as? AdResponse.Mixed)
            if (footerAd != null) {
                articleViewGroup.setFooterAd(footerAd?.response as? AdResponse.Mixed)
                if (taboolaAd != null) {
                    // Throws if the related placement delivers while no article is bound.
                    val boundData = articleData
                        ?:throw IllegalStateException("Trying to set related data but dont have any article data.")
                    articleViewGroup.showNext(!boundData.isLastArticle)
                    articleViewGroup.setRelated(
                        taboolaAd?.response as? AdResponse.Related,
                        boundData.relatedData,
                        boundData.subcategory
                    )
                    if (bottomAd != null) {
                        articleViewGroup.setBottomAd(bottomAd?.response as? AdResponse.Mixed)
                    }
                }
            }
        }
    }

    //endregion

    //region Loading

    private fun requestAd(context: Context, article: Article, subcategory: Subcategory) {
        // Skips only when all four slots are filled; otherwise every placement is handled again.
        if (foldAd != null && footerAd != null && taboolaAd != null && bottomAd != null) {
            return
        }

        // The requested width is the screen width in pixels minus context.dp(32), with a height of
        // 0.
        val size = context.resources.displayMetrics.widthPixels - context.dp(32)
        val targeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
            .copy(contentUrl = article.link, contentId = article.guid)
            .copy(size = AdTargeting.Size(size, 0))

        // Drops requests still pending from an earlier call before starting a new set.
        adSubscription?.clear()
        val subscription = CompositeSubscription()

        val adModule = MobileLocalNews.getAdModule()
        val adManager = adModule.manager

        // A disallowed fold ad is stored at once as a null bit so later slots are not blocked.
        if (!article.allowFoldAd) {
            setAd(ArticleAdBit(null, PlacementId.FOLD))
        } else {
            val fold = adManager
                .createFoldMediator(ContextId.ARTICLE, targeting)
                .request(context)
                .toSingle()
                .map { ArticleAdBit(it, PlacementId.FOLD) }
                .observeOn(AndroidSchedulers.mainThread())
            // A failed request becomes a null bit for the same placement, so a failure never
            // blocks the following slots.
            fold.subscribe({ setAd(it) }, { setAd(ArticleAdBit(null, PlacementId.FOLD)) })
                .addTo(subscription)
        }

        if (!article.allowFooterAd) {
            setAd(ArticleAdBit(null, PlacementId.FOOTER))
        } else {
            val footer = adManager
                .createFooterMediator(ContextId.ARTICLE, targeting)
                .request(context)
                .toSingle()
                .map { ArticleAdBit(it, PlacementId.FOOTER) }
                .observeOn(AndroidSchedulers.mainThread())
            footer.subscribe({ setAd(it) }, { setAd(ArticleAdBit(null, PlacementId.FOOTER)) })
                .addTo(subscription)
        }



        // Related and bottom placements have no per-article opt-out and are always requested.
        val related = adManager
            .createRelatedMediator(ContextId.ARTICLE, targeting)
            .request(context)
            .toSingle()
            .map { ArticleAdBit(it, PlacementId.RELATED) }
            .observeOn(AndroidSchedulers.mainThread())
        related.subscribe({ setAd(it) }, { setAd(ArticleAdBit(null, PlacementId.RELATED)) })
            .addTo(subscription)

        val bottom = adManager
            .createBottomMediator(ContextId.ARTICLE, targeting)
            .request(context)
            .toSingle()
            .map { ArticleAdBit(it, PlacementId.BOTTOM) }
            .observeOn(AndroidSchedulers.mainThread())
        bottom.subscribe({ setAd(it) }, { setAd(ArticleAdBit(null, PlacementId.BOTTOM)) })
            .addTo(subscription)

        adSubscription = subscription
    }

    private fun getFontSizeIndex() = Persistence.getArticleFontSizeIndex(
        MobileLocalNews.getSharedPreferences(context)
    )

    // Loads the template and HTML only until doneLoading marks the content loaded; each Active
    // state before that issues the load again, and later ones just reactivate. Without bound data
    // nothing happens.
    private fun loadContent() {
        val boundData = articleData

        if (!loadedContent) {
            boundData?.let {
                startLoading()
                articleViewGroup.startLoading()

                articleViewGroup.loadWebContent(
                    MobileLocalNews.getArticleTemplate(),
                    it.article.htmlContent,
                    it.subcategory
                )
            }
        } else {
            articleViewGroup.setActive()
        }
    }

    private fun startLoading() {
        Timber.d("Article started loading.")
        loadStart = System.currentTimeMillis()
    }

    // Marks the content loaded and allows scrolling down, then resets the timer to -1.
    fun doneLoading() {
        val duration = System.currentTimeMillis() - loadStart
        Timber.d("Article finished loading after $duration.")
        loadedContent = true
        shouldPreventScrollingDown = false
        loadStart = -1
    }

    // Logs the milliseconds elapsed since startLoading with the item label.
    private fun itemLoaded(item: String) {
        val duration = System.currentTimeMillis() - loadStart
        Timber.d(item.capitalize() + " after $duration.")
    }

    // Receives card-mode progress; init wires the controller to it when the controller implements
    // it.
    interface CardProgressListener{
        fun onCardProgress(percentCard: Float)
    }

    //endregion
}
