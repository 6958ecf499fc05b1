/*
 * Answers three method calls and delivers render progress through an event sink. share copies a
 * media file into a cache folder and opens the system chooser with a content URI. generateVideo
 * checks four input files and a format id, then hands one render at a time to a single worker
 * thread. cancelVideo sets the cancelled flag. The busy and cancelled flags, the last progress map
 * and the sink are shared between the main thread and that worker. saveVideo publishes a finished
 * file to the public Movies collection.
 */
package app.audio;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import kotlin.io.ByteStreamsKt;
import kotlin.io.ConstantsKt;

import androidx.core.content.FileProvider;

import S4.n_2;
import S4.o_2;
import S4.q;
import channel.Callback;
import channels.EventEmitter;
import channels.StreamListener;
import ir.fensanor.app.MainActivity;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class SocialSharePlugin implements o_2, StreamListener {
   public final MainActivity activity;
   public final q shareChannel;
   public final A4.g_2 progressChannel;
   public final Handler mainHandler;
   public final ExecutorService executor;
   /**
    * True while a render is claimed. compareAndSet in generateVideo makes a second request fail
    * with busy instead of queuing.
    */
   public final AtomicBoolean busy;
   /**
    * Reset to false when a render starts and set to true by cancelVideo.
    */
   public final AtomicBoolean cancelled;
   /**
    * Latest progress map, replayed to each new listener. It starts as preparing at 0.
    */
   public Object lastProgress;
   /**
    * Null while no listener is attached.
    */
   public EventEmitter eventSink;

   public SocialSharePlugin(MainActivity activity, J4.c_2 flutterEngine) {
      Intrinsics.checkNotNullParameter(activity, "activity");
      Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
      this.activity = activity;
      this.shareChannel = new q(flutterEngine.c.o, "ir.fensanor.app/social_share");
      this.progressChannel = new A4.g_2(flutterEngine.c.o, "ir.fensanor.app/social_share_progress");
      this.mainHandler = new Handler(Looper.getMainLooper());
      // A single-thread executor runs submitted tasks one at a time, in submission order.
      this.executor = Executors.newSingleThreadExecutor(new AudioThreadFactory(2));
      this.busy = new AtomicBoolean(false);
      this.cancelled = new AtomicBoolean(false);
      this.lastProgress = progressMap("preparing", 0.0);
      // Handlers are registered last, after every field they may touch has been set.
      this.shareChannel.b(this);
      this.progressChannel.i0(this);
   }

   public static Map progressMap(String stage, double progress) {
      // Progress is capped at 1.0 but has no lower bound, so 1.7 becomes 1.0 while -0.2 passes
      // through unchanged.
      return MapsKt.mapOf(new Pair[]{new Pair("stage", stage), new Pair("progress", RangesKt.coerceAtMost(progress, 1.0))});
   }

   // Copies the rendered video into the public Movies collection.
   public final void saveVideo(File source, String title, String artist, SocialVideoFormat preset) throws IOException {
      // A blank title falls back to a fixed default. Backslash, slash, colon, asterisk, question
      // mark, quote, angle brackets and pipe then become underscores; the artist below gets the
      // same treatment.
      String displayTitle = StringsKt.isBlank(title) ? "\u0627\u062b\u0631 \u062c\u062f\u06cc\u062f" : title;
      Pattern titlePattern = Pattern.compile("[\\\\/:*?\"<>|]");
      String safeTitle = titlePattern.matcher(displayTitle).replaceAll("_");
      String displayArtist = StringsKt.isBlank(artist) ? "\u0647\u0646\u0631\u0645\u0646\u062f" : artist;
      Pattern artistPattern = Pattern.compile("[\\\\/:*?\"<>|]");
      String safeArtist = artistPattern.matcher(displayArtist).replaceAll("_");
      // The millisecond timestamp keeps repeated saves distinct; for example, artist A and title B
      // give "A - B - <millis>.mp4".
      String fileName = safeArtist + " - " + safeTitle + " - " + System.currentTimeMillis() + ".mp4";
      int sdkInt = Build.VERSION.SDK_INT;
      Context context = this.activity;
      // From API 29 the file goes through MediaStore. Older versions write straight into the
      // public Movies directory and then ask the media scanner to index it.
      if (sdkInt >= 29) {
         ContentResolver resolver = context.getContentResolver();
         Uri collection = MediaStore.Video.Media.getContentUri("external_primary");
         ContentValues values = new ContentValues();
         values.put("_display_name", fileName);
         values.put("mime_type", "video/mp4");
         values.put("relative_path", Environment.DIRECTORY_MOVIES + "/Lumora");
         // The pending flag hides the entry from other apps until the copy finishes and the flag
         // is cleared below.
         values.put("is_pending", Integer.valueOf(1));
         values.put("title", safeTitle);
         values.put("artist", safeArtist);
         values.put("description", "Lumora " + preset.id + " video");
         // A null insert means the provider created no row, which is reported as an exception.
         Uri uri = resolver.insert(collection, values);
         if (uri == null) {
            throw new IllegalStateException("Unable to create video in the gallery");
         }

         try {
            // A null stream is turned into an exception, and the outer catch then deletes the
            // inserted row.
            OutputStream outputStream = resolver.openOutputStream(uri, "w");
            if (outputStream == null) {
               throw new IllegalStateException("Unable to open gallery video for writing");
            }

            try {
               FileInputStream inputStream = new FileInputStream(source);

               try {
                  // The nested catches close the inner stream with the failure attached, then
                  // rethrow so the outer handler closes the output stream too.
                  ByteStreamsKt.copyTo(inputStream, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
               } catch (Throwable error) {
                  CloseableKt.closeFinally(inputStream, error);
                  throw error;
               }

               inputStream.close();
            } catch (Throwable error) {
               CloseableKt.closeFinally(outputStream, error);
               throw error;
            }

            outputStream.close();
            // Only the pending flag is resent, set to 0 so the finished video becomes visible.
            values.clear();
            values.put("is_pending", Integer.valueOf(0));
            resolver.update(uri, values, null, null);
            return;
         } catch (Throwable error) {
            // Any failure after the insert deletes the partly written row, so no broken pending
            // entry remains, and then the error propagates.
            resolver.delete(uri, null, null);
            throw error;
         }
      }

      File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Lumora");
      // If the folder is missing and cannot be created, the method throws before any copy starts.
      if (!directory.exists() && !directory.mkdirs()) {
         throw new IllegalStateException("Unable to create Movies/Lumora");
      }

      File destination = new File(directory, fileName);
      FileInputStream inputStream = new FileInputStream(source);

      try {
         FileOutputStream outputStream = new FileOutputStream(destination);

         try {
            ByteStreamsKt.copyTo(inputStream, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
         } catch (Throwable error) {
            CloseableKt.closeFinally(outputStream, error);
            throw error;
         }

         outputStream.close();
      } catch (Throwable error) {
         CloseableKt.closeFinally(inputStream, error);
         throw error;
      }

      inputStream.close();
      // The scan is requested with a null callback, so its completion is not observed.
      MediaScannerConnection.scanFile(context, new String[]{destination.getAbsolutePath()}, new String[]{"video/mp4"}, null);
   }

   @Override
   public final void onMethodCall(n_2 call, Callback result) {
      Intrinsics.checkNotNullParameter(call, "call");
      String method = call.a;
      // A null or unrecognised method name falls through to notImplemented.
      if (method != null) {
         switch (method) {
            case "cancelVideo": {
               // Cancel only sets the flag and replies at once; it does not wait for a render to
               // stop.
               this.cancelled.set(true);
               result.success((Object) null);
               return;
            }

            case "share": {
               MainActivity activity = this.activity;

               try {
                  String path = (String) call.a("path");
                  if (path != null) {
                     path = StringsKt.removePrefix(path, "file://");
                  } else {
                     path = null;
                  }

                  String kind = (String) call.a("kind");
                  if (kind == null) {
                     kind = "";
                  }

                  String text = (String) call.a("text");
                  if (text == null) {
                     text = "";
                  }

                  String chooserTitle = (String) call.a("chooserTitle");
                  if (chooserTitle == null) {
                     chooserTitle = "\u0627\u0634\u062a\u0631\u0627\u06a9\u200c\u06af\u0630\u0627\u0631\u06cc";
                  }

                  // A missing or blank path and a path that is not a regular file both give
                  // not_found, with the path as details.
                  if (path == null || StringsKt.isBlank(path)) {
                     result.error("not_found", "Shared media file was not found.", path);
                     return;
                  }

                  if (!(new File(path)).isFile()) {
                     result.error("not_found", "Shared media file was not found.", path);
                     return;
                  }

                  File source = new File(path);
                  File outgoingDirectory = new File(activity.getCacheDir(), "social_share/outgoing");
                  outgoingDirectory.mkdirs();
                  // The copy's name keeps only letters, digits, dot, underscore and hyphen; for
                  // example, "my song (1).mp3" becomes "my_song__1_.mp3".
                  Pattern unsafeCharacters = Pattern.compile("[^A-Za-z0-9._-]");
                  File destination = new File(outgoingDirectory, unsafeCharacters.matcher(source.getName()).replaceAll("_"));
                  // If the source already is that cache file, the copy is skipped. Opening it for
                  // output would truncate the very file being read.
                  if (!Intrinsics.areEqual(source.getCanonicalPath(), destination.getCanonicalPath())) {
                     FileInputStream inputStream = new FileInputStream(source);

                     try {
                        FileOutputStream outputStream = new FileOutputStream(destination);

                        try {
                           ByteStreamsKt.copyTo(inputStream, outputStream, ConstantsKt.DEFAULT_BUFFER_SIZE);
                        } catch (Throwable error) {
                           try {
                              throw error;
                           } catch (Throwable cleanupError) {
                              CloseableKt.closeFinally(outputStream, error);
                              throw cleanupError;
                           }
                        }

                        outputStream.close();
                     } catch (Throwable error) {
                        try {
                           throw error;
                        } catch (Throwable cleanupError) {
                           CloseableKt.closeFinally(inputStream, error);
                           throw cleanupError;
                        }
                     }

                     inputStream.close();
                  }

                  // getUriForFile throws if this authority has no FileProvider or if the cache
                  // folder lies outside that provider's configured paths. Such a failure ends up
                  // as share_failed.
                  Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".socialshare.files", destination);
                  // Only kind "audio" gives audio/mpeg; any other value, including empty, is
                  // shared as video/mp4.
                  String mimeType = Intrinsics.areEqual(kind, "audio") ? "audio/mpeg" : "video/mp4";
                  Intent shareIntent = new Intent("android.intent.action.SEND");
                  shareIntent.setType(mimeType);
                  shareIntent.putExtra("android.intent.extra.STREAM", uri);
                  shareIntent.putExtra("android.intent.extra.TEXT", text);
                  shareIntent.putExtra("android.intent.extra.SUBJECT", "\u062e\u0648\u0627\u0646\u0646\u062f\u0647\u200c\u0634\u0648");
                  // Putting the URI in ClipData lets the read grant added next reach the app
                  // chosen from the chooser.
                  shareIntent.setClipData(ClipData.newUri(activity.getContentResolver(), "\u0627\u062b\u0631 \u062e\u0648\u0627\u0646\u0646\u062f\u0647\u200c\u0634\u0648", uri));
                  shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  activity.startActivity(Intent.createChooser(shareIntent, chooserTitle));
                  result.success((Object) null);
               } catch (Throwable error) {
                  String message = error.getMessage();
                  String code = error.getClass().getSimpleName();
                  result.error("share_failed", message, code);
               }

               return;
            }

            case "generateVideo": {
               String audioPath = (String) call.a("audioPath");
               if (audioPath != null) {
                  audioPath = StringsKt.removePrefix(audioPath, "file://");
               } else {
                  audioPath = null;
               }

               String coverPath = (String) call.a("coverPath");
               if (coverPath != null) {
                  coverPath = StringsKt.removePrefix(coverPath, "file://");
               } else {
                  coverPath = null;
               }

               String fontPath = (String) call.a("fontPath");
               if (fontPath != null) {
                  fontPath = StringsKt.removePrefix(fontPath, "file://");
               } else {
                  fontPath = null;
               }

               String logoPath = (String) call.a("logoPath");
               if (logoPath != null) {
                  logoPath = StringsKt.removePrefix(logoPath, "file://");
               } else {
                  logoPath = null;
               }

               String title = (String) call.a("title");
               if (title == null) {
                  title = "";
               }

               String artist = (String) call.a("artist");
               if (artist == null) {
                  artist = "";
               }

               String url = (String) call.a("downloadUrl");
               if (url == null) {
                  url = "";
               }

               String kind = (String) call.a("kind");
               if (kind == null) {
                  kind = "";
               }

               // The four files are checked in order, so the first missing one decides the error
               // code.
               if (audioPath == null || StringsKt.isBlank(audioPath) || !(new File(audioPath)).isFile()) {
                  result.error("invalid_audio", "Audio file was not found.", audioPath);
                  return;
               }

               if (coverPath == null || StringsKt.isBlank(coverPath) || !(new File(coverPath)).isFile()) {
                  result.error("invalid_cover", "Cover image was not found.", coverPath);
                  return;
               }

               if (fontPath == null || StringsKt.isBlank(fontPath) || !(new File(fontPath)).isFile()) {
                  result.error("invalid_font", "Video cover font was not found.", fontPath);
                  return;
               }

               if (logoPath == null || StringsKt.isBlank(logoPath) || !(new File(logoPath)).isFile()) {
                  result.error("invalid_logo", "Lumora logo was not found.", logoPath);
                  return;
               }

               // Linear search for the first format whose id equals kind. An empty or unknown kind
               // finds no match.
               EnumEntries formats = SocialVideoFormat.entries;
               Iterator it = formats.iterator();
               Object match = null;
               while (it.hasNext()) {
                  Object candidate = it.next();
                  if (((SocialVideoFormat) candidate).id.equals(kind)) {
                     match = candidate;
                     break;
                  }
               }

               SocialVideoFormat preset = (SocialVideoFormat) match;
               if (preset == null) {
                  result.error("invalid_kind", "Unsupported social video format.", kind);
                  return;
               }

               // compareAndSet claims the render slot atomically; if it is already held, the call
               // fails at once with busy.
               if (!this.busy.compareAndSet(false, true)) {
                  result.error("busy", "Another social video is already being rendered.", (Object) null);
                  return;
               }

               // Clearing the flag before queuing stops a cancel left over from an earlier render
               // from affecting this one.
               this.cancelled.set(false);
               // The toggle is posted so that it runs on the main thread.
               this.mainHandler.post(new KeepScreenOnToggle(this, 0));
               SaveShareVideoTask task = new SaveShareVideoTask(this, preset, audioPath, coverPath, fontPath, logoPath, title, artist, url, result);
               // The result goes into the task, so the reply comes later from the worker rather
               // than from this method.
               this.executor.execute(task);
               return;
            }

            default:
               break;
         }
      }

      result.notImplemented();
   }

   @Override
   public final void onListen(EventEmitter events) {
      // A new listener gets the latest progress at once instead of waiting for the next update.
      this.eventSink = events;
      events.emit(this.lastProgress);
   }

   @Override
   public final void onCancel() {
      // Clearing the sink marks that no listener is attached.
      this.eventSink = null;
   }
}
