package app.audio;

import channel.Callback;

import java.io.File;

/**
 * Renders the social video into the cache, copies it into the gallery and answers with the cached
 * video's path, "cancelled" after cancelVideo, or "render_failed". The busy flag and the screen
 * flag are cleared before the answer is posted, whatever the outcome.
 */
public final class SaveShareVideoTask implements Runnable {
    public final SocialSharePlugin plugin;
    public final SocialVideoFormat preset;
    public final String audioPath;
    public final String coverPath;
    public final String fontPath;
    public final String logoPath;
    public final String title;
    public final String artist;
    public final String downloadUrl;
    public final Callback result;

    public SaveShareVideoTask(SocialSharePlugin plugin, SocialVideoFormat preset, String audioPath, String coverPath, String fontPath, String logoPath, String title, String artist, String downloadUrl, Callback result) {
        this.plugin = plugin;
        this.preset = preset;
        this.audioPath = audioPath;
        this.coverPath = coverPath;
        this.fontPath = fontPath;
        this.logoPath = logoPath;
        this.title = title;
        this.artist = artist;
        this.downloadUrl = downloadUrl;
        this.result = result;
    }

    @Override
    public final void run() {
        File video = new File(this.plugin.activity.getCacheDir(), "social_share/video/share_" + this.preset.id + "_" + System.currentTimeMillis() + ".mp4");
        // Variant 0 records each progress update on the plugin and sends it to the progress channel.
        CallbackAdapter progress = new CallbackAdapter(2, this.plugin, SocialSharePlugin.class, "publishProgress", "publishProgress(Ljava/lang/String;D)V", 0, 0);
        Runnable answer;
        try {
            new VideoComposer(() -> this.plugin.cancelled.get(), progress).export(new File(this.audioPath), new File(this.coverPath), new File(this.fontPath), new File(this.logoPath), video, this.title, this.artist, this.downloadUrl, this.preset);
            this.plugin.saveVideo(video, this.title, this.artist, this.preset);
            answer = new FilePathSuccessTask(this.result, video, 0);
        } catch (RenderCancelledException cancelled) {
            answer = new EmptyResultTask(this.result, 2);
        } catch (Exception error) {
            answer = new ErrorReportTask(this.result, error, 3);
        } finally {
            this.plugin.busy.set(false);
            this.plugin.mainHandler.post(new KeepScreenOnToggle(this.plugin, 1));
        }
        this.plugin.mainHandler.post(answer);
    }
}
