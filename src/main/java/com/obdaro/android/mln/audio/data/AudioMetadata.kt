/*
 * Turns a media session's MediaMetadataCompat into a plain AudioMetadata value. A null input gives
 * null, and navUri is filled only when the session stored a nav URL under the custom key.
 */
package com.obdaro.android.mln.audio.data

import android.support.v4.media.MediaMetadataCompat

import com.obdaro.android.mln.audio.SimpleMediaSession
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri

data class AudioMetadata(
  val url: String,
  val title: String?,
  val description: String?,
  val iconUrl: String?,
  val navUri: MlnUri?,
  val duration: Long
) {
  companion object {
    @JvmStatic fun from(metadata: MediaMetadataCompat?): AudioMetadata? {
      return metadata?.let {
        // MediaMetadataCompat.getLong returns 0 when a key is absent, so a missing duration
        // arrives here as 0.
        AudioMetadata(
          it.description.mediaUri.toString(),
          it.description.title?.toString(),
          it.description.subtitle?.toString(),
          it.description.iconUri?.toString(),
          it.getString(SimpleMediaSession.METADATA_AUDIO_NAV_URL)?.let {
            MlnNavUri.parseUri(it)
          },
          it.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        )
      }
    }
  }
}
