/*
 * Turns a subcategory's ordered media items into playable audio entries, pairing each audio URL
 * with an image URL and numbering the titles. parseFromMediaItems buffers audio URLs until an
 * image has been seen or the list ends, then emits one entry per buffered URL, all sharing one
 * location URI built from the subcategory, its parent and the nav title.
 */
package com.obdaro.android.mln.audio.data;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaEntry;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class PlayableAudioEntries {
    public static List<PlayableAudioEntry> parseFromMediaItems(Subcategory subcategory,
                                                               String navTitle,
                                                               String base,
                                                               String sourceName,
                                                               List<MediaItem> mediaItems) {
        ImmutableList.Builder<PlayableAudioEntry> builder = ImmutableList.builder();
        LinkedList<String> tmpAudioUrls = new LinkedList<>();
        MlnNavUri locationInfo = new MlnNavUri(
                subcategory.getParent().getId(),
                subcategory.getId(),
                navTitle);
        // tmpImageUrl is never reset, so once a non-empty image URL is seen every later audio item
        // is emitted right away with the most recent image.
        String tmpImageUrl = null;
        int urlCount = 0;
        String titleUsed;
        for (int mediaIndex = 0; mediaIndex < mediaItems.size(); mediaIndex++) {
            MediaItem mediaItem = mediaItems.get(mediaIndex);
            final MediaEntry entry = mediaItem.getEntry();
            if (entry != null) {
                switch (mediaItem.getType()) {
                    case IMAGE:
                        tmpImageUrl = entry.getUrl();
                        break;
                    case AUDIO:
                        tmpAudioUrls.add(entry.getUrl());
                        break;
                    default:
                        Timber.w("Ignoring %s MediaType while parsing out audio playables",
                                mediaItem.getType());
                }
                // Example: AUDIO a, AUDIO b, IMAGE i, AUDIO c with base "ep" emits a and b at i
                // with image i and titles "ep" and "ep_1", then c with image i and title "ep_2".
                if (!Strings.isNullOrEmpty(tmpImageUrl) ||
                        mediaIndex + 1 >= mediaItems.size()) {
                    for (String url : tmpAudioUrls) {
                        // urlCount runs across the whole list, so only the first entry keeps the
                        // bare base; a null base gives every entry a null title.
                        if (base != null && urlCount > 0) {
                            titleUsed = base + "_" + Integer.toString(urlCount);
                        } else {
                            titleUsed = base;
                        }
                        PlayableAudioEntry mdata = new PlayableAudioEntry(
                                url,
                                tmpImageUrl,
                                sourceName,
                                titleUsed,
                                subcategory,
                                locationInfo
                        );
                        builder.add(mdata);
                        ++urlCount;
                    }
                    tmpAudioUrls.clear();
                }
            }
        }
        return builder.build();
    }
}
