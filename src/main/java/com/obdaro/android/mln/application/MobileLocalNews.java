/*
 * Keeps the process-wide objects every screen uses and exposes them through static getters backed
 * by one instance. onCreate builds the network client, a default tinter and the article template.
 * The loaded objects arrive later through setContent and the other setters, and until then their
 * getters return null. setContent also rebuilds the tinter from the settings and starts the
 * analytics session.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.ixrotor.android.mln.views.utils.AppThemeTinter;
import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.ComplianceModule;
import com.obdaro.android.mln.app.injection.HomescreenModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.loading.AppThemeParser;
import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.Paywall;
import com.obdaro.android.mln.session.chartbeat.ChartbeatAnalyticRecorder;
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder;
import com.obdaro.android.mln.session.firebase.FirebaseAnalyticsRecorder;
import com.obdaro.android.mln.session.google.measurement.GoogleMeasurementRecorder;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.SettingRetriever;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.obdaro.mlndata.network.OkNetwork;
import com.squareup.picasso.Picasso;

import org.threeten.bp.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

/**
 * The Application: holds what the loading screen loaded (settings, content, modules) and hands it to
 * every screen through static getters.
 */
public class MobileLocalNews extends Application {
    public static final String SHARED_PREFS_NAME = "MobileLocalNews";
    /**
     * Key in the app's shared preferences under which getUUID stores this install's id.
     */
    private static final String INSTALL_UUID = "install_uuid";
    /** Inverted: the toolbars keep the theme's brand colour (colorPrimary) and the tinter draws their icons and titles white. */
    private static final boolean TINT_INVERTED = true;

    /**
     * Set in onCreate. Every static getter reads through it, so they need the Application to have
     * been created; only isLoadingComplete tolerates it being null.
     */
    private static MobileLocalNews instance;

    /**
     * One clock, shared with the analytics session and the paywall.
     */
    private final Clock clock = Clock.systemDefaultZone();
    /**
     * One HTTP client, used by OkNetwork and by the paywall.
     */
    private OkHttpClient client;
    private OkNetwork network;
    private ContentRetriever contentRetriever;
    private SettingRetriever settingRetriever;
    private AppThemeTinter appThemeTinter;
    private ArticleTemplate articleTemplate;
    private AdModule adModule;
    private PushModule pushModule;
    private WeatherModule weatherModule;
    private ComplianceModule complianceModule;
    private HomescreenModule homescreenModule;
    private Location detectedLocation;
    /**
     * Only ever set to true, by setLoadingComplete; ExpirableActivity reads it through
     * isLoadingComplete.
     */
    private boolean loadingComplete;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        client = new OkHttpClient();
        network = new OkNetwork(client);
        // A first tinter from the tint colour resource; setContent replaces it with one built from
        // the settings.
        appThemeTinter = new AppThemeTinter(ContextCompat.getColor(this, R.color.color_tint), TINT_INVERTED);
        articleTemplate = new ArticleTemplate(this);
        try {
            // The images' loader; made here since no merged manifest starts Picasso's own provider.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // once per process: a second Application in the same process (tests) keeps the first
        }
    }

    public static MobileLocalNews getInstance(Context context) {
        // Works from any Context, since each one's application context is this Application.
        return (MobileLocalNews) context.getApplicationContext();
    }

    public static String getAppId() {
        return instance.getString(R.string.app_id);
    }

    /** This install's id, made on first use. */
    public static String getUUID(Context context) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next call reads the same id.
        SharedPreferences prefs = getSharedPreferences(context);
        String id = prefs.getString(INSTALL_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_UUID, id).apply();
        }
        return id;
    }

    /** A number from 0 to 9 that stays the same for this install. */
    public static int getStableSegmentId() {
        // Taking the remainder before abs keeps the value within -9..9, so abs never meets
        // Integer.MIN_VALUE. A hash of -23 gives -3 and then 3.
        return Math.abs(getUUID(instance).hashCode() % 10);
    }

    public static Clock getClock() {
        return instance.clock;
    }

    public static OkNetwork getNetworkService() {
        return instance.network;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // Opened through the application context so the preferences hold no Activity; every caller
        // shares one file.
        return context.getApplicationContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SettingRetriever getSettingRetriever() {
        return instance.settingRetriever;
    }

    public static ContentRetriever getContentRetriever() {
        return instance.contentRetriever;
    }

    public static AppThemeTinter getAppThemeTinter() {
        return instance.appThemeTinter;
    }

    public static ArticleTemplate getArticleTemplate() {
        return instance.articleTemplate;
    }

    public static AdModule getAdModule() {
        return instance.adModule;
    }

    public static PushModule getPushModule() {
        return instance.pushModule;
    }

    public static WeatherModule getWeatherModule() {
        return instance.weatherModule;
    }

    public static ComplianceModule getComplianceModule() {
        return instance.complianceModule;
    }

    public static HomescreenModule getHomescreenModule() {
        return instance.homescreenModule;
    }

    /** The location found on this device; until one is, the station's default (DEFAULT_LATITUDE, DEFAULT_LONGITUDE). */
    public static Location getDetectedLocation() {
        // The station default is built fresh each time and never stored, so a later
        // setDetectedLocation still takes over. A missing setting becomes 0.0. Before setContent,
        // with nothing detected, the result is null.
        if (instance.detectedLocation == null && instance.settingRetriever != null) {
            final Location station = new Location("default");
            station.setLatitude(instance.settingRetriever.getSettingForKey("DEFAULT_LATITUDE", RxDataUtils.STRING_AS_DOUBLE).or(0.0));
            station.setLongitude(instance.settingRetriever.getSettingForKey("DEFAULT_LONGITUDE", RxDataUtils.STRING_AS_DOUBLE).or(0.0));
            return station;
        }
        return instance.detectedLocation;
    }

    public void setDetectedLocation(Location location) {
        detectedLocation = location;
    }

    public static boolean isLoadingComplete() {
        return instance != null && instance.loadingComplete;
    }

    /** The app settings and content the loading screen fetched, and the modules made from them. */
    public void setContent(SettingRetriever settings, ContentRetriever content, AdModule ads, PushModule push,
                           WeatherModule weather) {
        // Fields are assigned before startSession, which reads the settings and the shared clock
        // and client.
        settingRetriever = settings;
        contentRetriever = content;
        adModule = ads;
        pushModule = push;
        weatherModule = weather;
        // Built from the settings with the same tint colour resource and inversion as in onCreate.
        appThemeTinter = AppThemeParser.fromSettings(settings, ContextCompat.getColor(this, R.color.color_tint),
                null, TINT_INVERTED, null);
        startSession(settings);
    }

    /**
     * The analytics session with its recorders: Firebase and Comscore always, Google measurement for the
     * GOOGLE_ANALYTICS_TRACKERS setting, Chartbeat for CHARTBEAT_ACCOUNT_ID and CHARTBEAT_DOMAIN; and the
     * paywall, for the paywall setting.
     */
    private void startSession(SettingRetriever settings) {
        // The list order here is the order handed to MLNSession.create.
        final List<BaseEventRecorder> recorders = new ArrayList<>();
        recorders.add(new FirebaseAnalyticsRecorder());
        recorders.add(new ComscoreEventRecorder());
        final String trackers = settings.getSettingForKey("GOOGLE_ANALYTICS_TRACKERS").orNull();
        // The Google recorder gets this install's id alongside the tracker setting.
        if (trackers != null) recorders.add(new GoogleMeasurementRecorder(trackers, getUUID(this), false));
        final String chartbeatAccount = settings.getSettingForKey("CHARTBEAT_ACCOUNT_ID").orNull();
        final String chartbeatDomain = settings.getSettingForKey("CHARTBEAT_DOMAIN").orNull();
        // Chartbeat needs both settings; if either one is missing, it is left out.
        if (chartbeatAccount != null && chartbeatDomain != null) {
            recorders.add(new ChartbeatAnalyticRecorder(this, chartbeatAccount, chartbeatDomain));
        }
        // The build's DEBUG flag is passed to the session.
        final MLNSession session = MLNSession.create(this, clock, BuildConfig.DEBUG, recorders);
        final String paywall = settings.getSettingForKey(Paywall.SETTING).orNull();
        // The paywall is attached after the session exists and shares its clock and this client.
        if (paywall != null) session.setPaywall(Paywall.fromSetting(paywall, this, clock, client));
    }

    /**
     * Compliance and homescreen modules arrive separately from setContent, so their getters can
     * stay null after content is set.
     */
    public void setComplianceModule(ComplianceModule module) {
        complianceModule = module;
    }

    public void setHomescreenModule(HomescreenModule module) {
        homescreenModule = module;
    }

    /**
     * One-way: nothing resets the flag for the life of the process.
     */
    public void setLoadingComplete() {
        loadingComplete = true;
    }
}
