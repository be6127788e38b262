/*
 * Builds the settings screen in code: a title, then one styled, clickable text row per entry, in
 * the order they are added. Alert rows appear only when push and topic or weather customization
 * allow them. The text size row opens a dialog seeded with the stored size index, and the chosen
 * index comes back through onFontSizeChanged to be saved.
 */
package com.obdaro.android.mln.app.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.articles.FontSizeSelectionDialogFragment
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.databinding.ActivitySettingsBinding
import com.obdaro.android.mln.settings.ccpa.CcpaActivity

/** The app's settings: alerts (news and weather), privacy (CCPA), article text size and about. */
class SettingsActivity : AppCompatActivity(), FontSizeSelectionDialogFragment.FontSizeChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.fragmentContainer.addView(TextView(this, null, 0, R.style.SettingsTitle).apply { setText(R.string.settings_title) })
        val pushModule = MobileLocalNews.getPushModule()
        // Each row is a TextView with the entry style; open runs on each click, so its intent or
        // dialog is built fresh on every tap.
        fun entry(@StringRes text: Int, open: () -> Unit) = binding.fragmentContainer.addView(
            TextView(this, null, 0, R.style.SettingsEntry).apply {
                setText(text)
                setOnClickListener { open() }
            })
        if (PushModule.canCustomizeTopics(pushModule)) {
            entry(R.string.settings_news_alerts) { startActivity(PushCustomizationActivity.getLaunchIntent(this, PushType.NEWS)) }
        }
        // Weather alerts need both app push support and weather customization; news alerts check
        // only canCustomizeTopics.
        if (pushModule.doesAppSupportPush() && PushModule.canCustomizeWeather(MobileLocalNews.getWeatherModule())) {
            entry(R.string.settings_weather_alerts) { startActivity(PushCustomizationActivity.getLaunchIntent(this, PushType.WEATHER)) }
        }
        entry(R.string.settings_privacy) {
            startActivity(CcpaActivity.newIntent(this, CcpaActivity.CcpaPage.CONTROLS, true))
        }
        entry(R.string.settings_text_size) {
            // The current index is read at click time, so the dialog always opens on the last
            // saved size.
            val index = Persistence.getArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(this))
            FontSizeSelectionDialogFragment.create(index).show(supportFragmentManager, FONT_SIZE_TAG)
        }
        entry(R.string.settings_about) {
            // About shows the app name and the build's version name with a single OK button that
            // only dismisses.
            AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.settings_version, BuildConfig.VERSION_NAME))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun onFontSizeChanged(sizeIndex: Int) {
        Persistence.setArticleFontSizeIndex(MobileLocalNews.getSharedPreferences(this), sizeIndex)
    }

    companion object {
        private const val FONT_SIZE_TAG = "font_size"

        @JvmStatic
        fun getLaunchIntent(context: Context): Intent = Intent(context, SettingsActivity::class.java)
    }
}
