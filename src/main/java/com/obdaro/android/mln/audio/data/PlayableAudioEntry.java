/*
 * Holds one playable audio item with its image, author, title, category names and location, and
 * carries it through a Parcel. The first constructor reads the category and subcategory names from
 * a Subcategory, while the second takes them directly and is the one CREATOR uses, since
 * writeToParcel flattens the entry into strings and a serialized MlnUri.
 */
package com.obdaro.android.mln.audio.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.uri.MlnUri;

public class PlayableAudioEntry implements Parcelable {
    public final String audioUrl;
    public final String imageUrl;
    public final String author;
    public final String title;
    public final String categoryName;
    public final String subCatName;
    public final MlnUri locationUri;

    public PlayableAudioEntry(String audioUrl,
                              String imageUrl,
                              String author,
                              String title,
                              Subcategory subcategory,
                              MlnUri locationUri) {
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.author = author;
        this.title = title;
        // Requires a subcategory with a parent; only the two names are kept, not the Subcategory
        // itself.
        this.categoryName = subcategory.getParent().getName();
        this.subCatName = subcategory.getName();
        this.locationUri = locationUri;
    }

    public PlayableAudioEntry(final String audioUrl,
                              final String imageUrl,
                              final String author,
                              final String title,
                              final String categoryName,
                              final String subCatName,
                              final MlnUri locationUri) {
        this.audioUrl = audioUrl;
        this.imageUrl = imageUrl;
        this.author = author;
        this.title = title;
        this.categoryName = categoryName;
        this.subCatName = subCatName;
        this.locationUri = locationUri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PlayableAudioEntry)) return false;
        PlayableAudioEntry other = (PlayableAudioEntry)obj;
        // Equality looks only at audioUrl, imageUrl and title, treating two nulls as equal;
        // author, category names and locationUri are ignored, so entries differing only there
        // compare equal.
        return (audioUrl != null ? audioUrl.equals(other.audioUrl) : other.audioUrl == null) &
                (imageUrl != null ? imageUrl.equals(other.imageUrl) : other.imageUrl == null) &
                (title != null ? title.equals(other.title) : other.title == null);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here must match the read order in createFromParcel exactly, since Parcel
        // fields are positional; a new field has to go at the same position in both.
        dest.writeString(this.audioUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.author);
        dest.writeString(this.title);
        dest.writeString(this.categoryName);
        dest.writeString(this.subCatName);
        // locationUri goes through Java serialization and comes back as a Serializable that is
        // cast to MlnUri.
        dest.writeSerializable(this.locationUri);
    }

    public static final Parcelable.Creator<PlayableAudioEntry> CREATOR =
        new Parcelable.Creator<PlayableAudioEntry>() {

            @Override
            public PlayableAudioEntry createFromParcel(final Parcel source) {
                final String audioUrl;
                final String imageUrl;
                final String author;
                final String title;
                final String categoryName;
                final String subCatName;
                final MlnUri locationUri;
                audioUrl = source.readString();
                imageUrl = source.readString();
                author = source.readString();
                title = source.readString();
                categoryName = source.readString();
                subCatName = source.readString();
                locationUri = (MlnUri)source.readSerializable();
                return new PlayableAudioEntry(
                    audioUrl,
                    imageUrl,
                    author,
                    title,
                    categoryName,
                    subCatName,
                    locationUri);
            }

            @Override
            public PlayableAudioEntry[] newArray(final int size) {
                // Used by Parcel to size arrays of entries; the elements start null.
                return new PlayableAudioEntry[size];
            }
        };
}
