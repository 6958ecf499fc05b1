/*
 * Immutable value holding a mix's title, artist, album, year and cover path, all nullable strings.
 * Equality, hashing and the text form each use all five fields in that same order.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

public final class MixMetadata {
    public final String title;
    public final String artist;
    public final String album;
    public final String year;
    public final String coverPath;

    public MixMetadata(String title, String artist, String album, String year, String coverPath) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.coverPath = coverPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MixMetadata)) {
            return false;
        }
        MixMetadata mixMetadata = (MixMetadata) o;
        // Intrinsics.areEqual counts two nulls as equal, so each field is compared null-safely,
        // and the first mismatch returns false.
        if (!Intrinsics.areEqual(this.title, mixMetadata.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.artist, mixMetadata.artist)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.album, mixMetadata.album)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.year, mixMetadata.year)) {
            return false;
        }
        return Intrinsics.areEqual(this.coverPath, mixMetadata.coverPath);
    }

    @Override
    public int hashCode() {
        String title = this.title;
        // The hash folds the five fields with a multiplier of 31 and counts null as 0. For
        // example, all fields null gives 0, and a value with only coverPath set hashes to
        // coverPath.hashCode().
        int titleHash = (title == null ? 0 : title.hashCode()) * 31;
        String artist = this.artist;
        int artistHash = (titleHash + (artist == null ? 0 : artist.hashCode())) * 31;
        String album = this.album;
        int albumHash = (artistHash + (album == null ? 0 : album.hashCode())) * 31;
        String year = this.year;
        int yearHash = (albumHash + (year == null ? 0 : year.hashCode())) * 31;
        String coverPath = this.coverPath;
        return yearHash + (coverPath != null ? coverPath.hashCode() : 0);
    }

    @Override
    public String toString() {
        // A null field is printed as the word null, because StringBuilder.append and string
        // concatenation both render null that way.
        return (new StringBuilder("MixMetadata(title=").append(this.title).append(", artist=").append(this.artist)
                .append(", album=").append(this.album).append(", year=").append(this.year).append(", coverPath=")) + this.coverPath + ")";
    }
}
