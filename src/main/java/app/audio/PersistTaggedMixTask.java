/*
 * Chooses both the MIME type and how TaggedAudioWriter treats the file from `format`. An exact
 * "wav" is copied as WAV, and anything else is handled as MPEG and may be re-tagged. The result
 * string and the failure go to the callback in task kinds 2 and 6.
 */
package app.audio;

import android.util.Log;

import java.io.File;

import channel.Callback;

/**
 * Saves a tagged mix through owner.writeMediaOutput, then posts the returned value, or the failure,
 * through owner.mainHandler.
 */
public final class PersistTaggedMixTask implements Runnable {
    public final String format;
    public final AudioEngineChannel owner;
    public final String name;
    public final MixMetadata params;
    public final File file;
    public final boolean rewriteTags;
    public final Callback callback;

    public PersistTaggedMixTask(final String format, final AudioEngineChannel owner, final String name, final MixMetadata params, final File file, final boolean rewriteTags, final Callback callback) {
        this.format = format;
        this.owner = owner;
        this.name = name;
        this.params = params;
        this.file = file;
        this.rewriteTags = rewriteTags;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final AudioEngineChannel owner = this.owner;
        final Callback callback = this.callback;
        try {
            // The match is exact and case-sensitive, so "WAV" or "mp3" both take the MPEG path.
            final boolean isWav = this.format.equals("wav");
            final String result = owner.writeMediaOutput(this.name, isWav ? "audio/x-wav" : "audio/mpeg", this.params, new TaggedAudioWriter(isWav, this.file, this.params, this.rewriteTags));
            owner.mainHandler.post(new StringResultTask(callback, result, 2));
        } catch (Exception e) {
            // The failure is logged before it is posted, so it is recorded even if the callback
            // ignores it.
            Log.e("AudioEngineChannel", "Failed to persist tagged mix", e);
            owner.mainHandler.post(new ErrorReportTask(callback, e, 6));
        }
    }
}
