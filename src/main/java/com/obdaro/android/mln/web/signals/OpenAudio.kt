/*
 * Builds the audio service intent for a page's request to play one audio item. Every article's
 * media is parsed into entries and appended in article order, and start is the chosen item's
 * offset in the whole list.
 */
package com.obdaro.android.mln.web.signals

import android.content.Context
import android.content.Intent

import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.data.PlayableAudioEntries
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList

/**
 * Plays the article's audio item number [index]: the audio of all the articles as one playlist,
 * started at that item. Absent when the article has no such item.
 */
class OpenAudio(private val index: Int) : OpenSignal() {
    override fun getIntent(context: Context, subcategory: Subcategory, article: Article, articles: ImmutableList<Article>): Optional<Intent> {
        val entries = mutableListOf<PlayableAudioEntry>()
        var start = -1
        for (each in articles) {
            val audio = PlayableAudioEntries.parseFromMediaItems(subcategory, each.guid, each.title, subcategory.name, each.media)
            // For example, with articles holding 2, 3 and 1 entries, the second one tapped and
            // index 1, start is 2 + 1 = 3. An index past the article's entries leaves start at -1.
            if (each.guid == article.guid && index < audio.size) start = entries.size + index
            entries += audio
        }
        return if (start < 0) Optional.absent() else Optional.of(AudioService.newPlaylistIntent(context, entries, start))
    }

    override fun handleIntent(context: Context, intent: Intent) {
        // Overrides the activity start because the playlist intent goes to a service.
        context.startService(intent)
    }
}
