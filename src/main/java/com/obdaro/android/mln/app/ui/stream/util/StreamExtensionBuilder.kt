/*
 * Builds the list of extensions a StreamAdapter uses to turn data items into cells. Each public
 * method appends one or more (data type, presenter factory, view holder factory) triples through
 * add and returns the builder, so calls chain, and createExtensions hands out a snapshot. Some
 * methods add several extensions for one data type, one per flag or enum value, and several
 * methods share a data type. So the set of calls a stream makes decides which factory can serve an
 * item.
 */
package com.obdaro.android.mln.app.ui.stream.util

import android.content.SharedPreferences
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamDisplayData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpBoxAdPresenter
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamAdViewHolder
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamDisplayAdPresenter
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamDisplayAdViewHolder
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdPresenter
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamAdViewHolder
import com.obdaro.android.mln.ads.networks.facebook.FacebookStreamData
import com.obdaro.android.mln.ads.networks.mln.stream.MlnBoxAdPresenter
import com.obdaro.android.mln.ads.networks.mln.stream.MlnBoxAdViewHolder
import com.obdaro.android.mln.ads.networks.mln.stream.MlnFeedAdPresenter
import com.obdaro.android.mln.ads.networks.mln.stream.MlnFeedAdViewHolder
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData
import com.obdaro.android.mln.ads.networks.nativo.NativoStreamData
import com.obdaro.android.mln.ads.networks.nativo.stream.NativoStreamAdPresenter
import com.obdaro.android.mln.ads.networks.nativo.stream.NativoStreamAdViewHolder
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonData
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonPresenter
import com.obdaro.android.mln.app.fragment.pushsettings.buttons.ButtonViewHolder
import com.obdaro.android.mln.app.fragment.pushsettings.text.TextData
import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleStreamData
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleTeasePresenter
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.content.article.NotificationTeasePresenter
import com.obdaro.android.mln.app.ui.stream.content.article.NotificationTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeasePresenter
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseStreamData
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryCellPresenter
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryCellViewHolder
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryHeaderCellData
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryHeaderCellPresenter
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryHeaderCellViewHolder
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryImageData
import com.obdaro.android.mln.app.ui.stream.homescreen.AlertViewHolder
import com.obdaro.android.mln.app.ui.stream.homescreen.CategoryTilePresenter
import com.obdaro.android.mln.app.ui.stream.homescreen.CategoryTileViewHolder
import com.obdaro.android.mln.app.ui.stream.homescreen.ContentAlertPresenter
import com.obdaro.android.mln.app.ui.stream.homescreen.DfpBoxAdViewHolder
import com.obdaro.android.mln.app.ui.stream.homescreen.LiveTilePresenter
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListPresenter
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperData
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperPresenter
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicPresenter
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicViewHolder
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollablePresenter
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableViewHolder
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionPresenter
import com.obdaro.android.mln.app.ui.stream.subscription.SubscriptionViewHolder
import com.obdaro.android.mln.app.ui.stream.video.VideoData
import com.obdaro.android.mln.app.ui.stream.video.VideoPresenter
import com.obdaro.android.mln.app.ui.stream.video.VideoViewHolder
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.obdaro.android.mln.weather.homescreen.WeatherTilePresenter
import com.obdaro.android.mln.weather.homescreen.WeatherTileViewHolder
import com.obdaro.android.mln.weather.location.WeatherLocationListFragment
import com.obdaro.android.mln.weather.location.items.TutorialPresenter
import com.obdaro.android.mln.weather.location.items.TutorialStreamData
import com.obdaro.android.mln.weather.location.items.TutorialViewHolder
import com.obdaro.android.mln.weather.location.items.WeatherLocationPresenter
import com.obdaro.android.mln.weather.location.items.WeatherLocationStreamData
import com.obdaro.android.mln.weather.location.items.WeatherLocationViewHolder
import com.obdaro.android.mln.weather.location.items.WeatherUnitPresenter
import com.obdaro.android.mln.weather.location.items.WeatherUnitStreamData
import com.obdaro.android.mln.weather.location.items.WeatherUnitViewHolder
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamRouter
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import rx.Observable

/**
 * Collects the cells a stream shows: each call adds the extensions pairing a presenter factory
 * with its view holder factory. An adapter picks the first extension that accepts an item, so
 * the order of the calls is the order of precedence.
 */
class StreamExtensionBuilder {
    /**
     * Kept in call order. Nothing is ever removed, so calling a method twice adds its extensions
     * twice.
     */
    private val extensions = mutableListOf<StreamAdapter.Extension<*, *, *, *, *, *>>()

    /**
     * toList copies, so later calls on the builder don't change a list already handed out.
     */
    fun createExtensions(): List<StreamAdapter.Extension<*, *, *, *, *, *>> = extensions.toList()

    /**
     * The type parameters tie the pieces together: the presenter must present the view type V that
     * the holder implements, and the holder must be presentable by that presenter, so a mismatched
     * pair fails to compile. apply returns this builder so every public method can chain.
     */
    private fun <D : StreamData, V, P : ListPresenter<V>, VH : PresentableViewHolder<V, P>> add(
            type: Class<D>,
            presenters: StreamAdapter.PresenterFactory<D, V, P>,
            viewHolders: ViewHolderFactory<VH>
    ) = apply { extensions += StreamAdapter.Extension(type, presenters, viewHolders) }

    /** Article teases: full and condensed, for each primary media type and for none. */
    fun articleCells() = apply {
        // Adds 2 × (1 + number of MediaType values) extensions: full before condensed and, within
        // each, no media type first. With three media types that is 8.
        for (condensed in listOf(false, true)) {
            for (mediaType in arrayOf(null, *MediaItem.MediaType.values())) {
                add(ArticleStreamData::class.java, ArticleTeasePresenter.Factory(condensed, mediaType),
                        ArticleTeaseViewHolder.Factory(condensed, mediaType))
            }
        }
    }

    fun imageTeaseCells() = apply {
        GalleryTeaseStreamData.DisplayFormat.values().forEach {
            // One extension per display format, in enum order; the presenter and holder factories
            // get the same format.
            add(GalleryTeaseStreamData::class.java, GalleryTeasePresenter.Factory(it), GalleryTeaseViewHolder.factory(it))
        }
    }

    /**
     * Also keyed on ArticleStreamData, like articleCells, so a stream that calls both depends on
     * their order. The presenter gets the weather alerts flag and the holder the subscriptions
     * flag.
     */
    fun notificationTeaseCell(hasSubscriptions: Boolean, hasWeatherAlertsEnabled: Boolean) =
            add(ArticleStreamData::class.java, NotificationTeasePresenter.Factory(hasWeatherAlertsEnabled),
                    NotificationTeaseViewHolder.Factory(hasSubscriptions))

    fun scrollableCell() = add(ScrollableData::class.java, ScrollablePresenter.Factory(), ScrollableViewHolder.Factory())

    fun dateTopper() = add(DateTopperData::class.java, DateTopperPresenter.DateFactory(), DateTopperViewHolder.Factory())

    /**
     * Shares DateTopperViewHolder.Factory with dateTopper, with TextFactory presenting TextData
     * through the same view.
     */
    fun textCell() = add(TextData::class.java, DateTopperPresenter.TextFactory(), DateTopperViewHolder.Factory())

    fun buttonCell() = add(ButtonData::class.java, ButtonPresenter.Factory(), ButtonViewHolder.Factory())

    /**
     * isCard goes only to the view holder; the presenter factory is the same either way.
     */
    fun pushTopicCard(isCard: Boolean) = add(PushTopicData::class.java, PushTopicPresenter.Factory(), PushTopicViewHolder.Factory(isCard))

    /** The subscribe topper of the dark media streams; nothing when topics are off. */
    fun subscriptionCell(topicsEnabled: Boolean) = apply {
        // With topics off the builder comes back unchanged, so the chain still works. With them
        // on, this is another PushTopicData extension beside pushTopicCard.
        if (topicsEnabled) add(PushTopicData::class.java, SubscriptionPresenter.Factory(), SubscriptionViewHolder.Factory(true))
    }

    /**
     * videoCell, imageCell and headerCell use the holders' shared FACTORY objects rather than new
     * instances.
     */
    fun videoCell() = add(VideoData::class.java, VideoPresenter.Factory(), VideoViewHolder.FACTORY)

    fun imageCell() = add(GalleryImageData::class.java, GalleryCellPresenter.Factory(), GalleryCellViewHolder.FACTORY)

    fun headerCell() = add(GalleryHeaderCellData::class.java, GalleryHeaderCellPresenter.Factory(), GalleryHeaderCellViewHolder.FACTORY)

    fun newsList(retriever: ContentRetriever) = apply {
        for (hasHero in listOf(true, false)) {
            // Hero variant first, then without, both built on the same retriever.
            add(NewsListData::class.java, NewsListPresenter.Factory(retriever, hasHero), NewsListViewHolder.Factory(hasHero))
        }
    }

    /** The ads a stream's ad injector places; dark streams invert them. */
    fun streamAds(dark: Boolean) = apply {
        // Wide before narrow, with DFP and Facebook alternating, then a DFP display ad, an MLN
        // feed ad and a Nativo ad. Every holder factory gets the same dark flag.
        for (wide in listOf(true, false)) {
            add(DfpAdStreamData::class.java, DfpBoxAdPresenter.Factory(wide), DfpStreamAdViewHolder.factory(dark))
            add(FacebookStreamData::class.java, FacebookStreamAdPresenter.Factory(wide), FacebookStreamAdViewHolder.factory(dark))
        }
        // Factory(true) here and in homescreenBoxAd; only the holder factory's arguments differ
        // between the two.
        add(DfpAdStreamDisplayData::class.java, DfpStreamDisplayAdPresenter.Factory(true), DfpStreamDisplayAdViewHolder.factory(dark, false))
        add(MlnStreamData.Feed::class.java, MlnFeedAdPresenter.FACTORY, MlnFeedAdViewHolder.Factory(dark))
        add(NativoStreamData::class.java, NativoStreamAdPresenter.FACTORY, NativoStreamAdViewHolder.factory(dark))
    }

    /**
     * Its factory accepts every CategoryTileData.
     */
    fun categoryTile() = add(CategoryTileData::class.java, CategoryTilePresenter.Factory(), CategoryTileViewHolder.Factory())

    /**
     * A fresh AlertViewHolder.Factory per call; content alerts and the live tile share the holder
     * type.
     */
    fun contentAlert(service: ContentAlertService, refreshes: Observable<String>, prefs: SharedPreferences) =
            add(ContentAlertStreamData::class.java, ContentAlertPresenter.Factory(service, refreshes, prefs), AlertViewHolder.Factory())

    fun liveTileAlert(service: AppAlertService, refreshes: Observable<String>) =
            add(LiveTileStreamData::class.java, LiveTilePresenter.Factory(service, refreshes), AlertViewHolder.Factory())

    /**
     * Passes the weather module and the weather channel manager straight through to the presenter
     * factory.
     */
    fun weatherTile(wxModule: WeatherModule, wxManager: ChannelManager<WeatherContentChannel>) =
            add(WeatherStreamData::class.java, WeatherTilePresenter.Factory(wxModule, wxManager), WeatherTileViewHolder.Factory())

    /** The front page's box ad, whichever network filled it. */
    fun homescreenBoxAd() = apply {
        for (wide in listOf(true, false)) {
            // Same DfpAdStreamData and presenter factories as streamAds, but with
            // DfpBoxAdViewHolder. If a stream calls both, the earlier call serves those items.
            add(DfpAdStreamData::class.java, DfpBoxAdPresenter.Factory(wide), DfpBoxAdViewHolder.Factory(wide))
        }
        add(DfpAdStreamDisplayData::class.java, DfpStreamDisplayAdPresenter.Factory(true), DfpStreamDisplayAdViewHolder.factory(false, true))
        // The box form of MlnStreamData, where streamAds uses the feed form.
        add(MlnStreamData.Box::class.java, MlnBoxAdPresenter.FACTORY, MlnBoxAdViewHolder.FACTORY)
    }

    /** The saved weather locations and the unit selector of the locations screen. */
    fun weatherLocationList(
            fragment: WeatherLocationListFragment,
            state: CurrentWeatherState,
            weatherManager: ChannelManager<WeatherContentChannel>,
            service: WeatherService,
            adder: WeatherUnitPresenter.LocationAdder
    ) = apply {
        // One wrapped state goes to both presenter factories, so location rows and the unit
        // selector share the same object.
        val observableState = ObservableWeatherState.wrap(state)
        // Read once while building. requireContext throws if the fragment is not attached, so this
        // must be called on an attached fragment.
        val debug = MLNSession.getExistingInstance(fragment.requireContext()).inDebugMode()
        // The fragment and the debug flag go to the location holder factory; the presenter factory
        // gets the shared state, the manager and the weather service.
        add(WeatherLocationStreamData::class.java, WeatherLocationPresenter.Factory(observableState, weatherManager, service),
                WeatherLocationViewHolder.Factory(fragment, debug))
        // The adder goes to the presenter factory only; the holder factory takes no arguments.
        add(WeatherUnitStreamData::class.java, WeatherUnitPresenter.Factory(observableState, adder), WeatherUnitViewHolder.Factory())
    }

    fun tutorials(acceptor: StreamRouter.Acceptor?) = apply {
        TutorialStreamData.values().forEach {
            // One extension per TutorialStreamData value. acceptor must be non-null, since the !!
            // throws on null at the first value.
            add(TutorialStreamData::class.java, TutorialPresenter.Factory(it), TutorialViewHolder.Factory(acceptor!!))
        }
    }
}
