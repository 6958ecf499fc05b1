/*
 * Runnable that runs one native audio read on the worker thread that executes it, then posts the
 * outcome to the engine's main handler so the callback is answered on the main thread. Variant 0
 * reads the transport state, turns a null map into an empty one and reports any failure as an
 * error. Every other variant reads the backing waveform with no catch.
 */
package app.audio;

import android.util.Log;

import kotlin.collections.MapsKt;
import common.ReadResultTask;
import ir.zensavex.khanandehshoo.audio.nativebridge.NativeAudioBridge;
import channel.Callback;

import java.util.Map;

public final class AudioEngineTask implements Runnable {
   // Selects which native read this task performs.
   public final int variant;
   public final AudioEngineChannel engine;
   public final Callback callback;

   public AudioEngineTask(int variant, Callback callback, AudioEngineChannel engine) {
      this.variant = variant;
      this.engine = engine;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (this.variant) {
         case 0: {
            AudioEngineChannel engine = this.engine;
            Callback callback = this.callback;

            try {
               Map state = NativeAudioBridge.INSTANCE.getTransportState();
               // A null state still produces a reply, as an empty map, so the callback is never
               // left without an answer.
               Map reported = state == null ? MapsKt.emptyMap() : state;
               engine.mainHandler.post(new ReadResultTask(callback, 16, reported));
            } catch (Exception caught) {
               Log.e("AudioEngineChannel", "Failed to read transport state", caught);
               // The exception is logged and posted as an error instead of being thrown, so a
               // failed native read still answers the callback.
               engine.mainHandler.post(new ErrorReportTask(callback, caught, 2));
            }

            return;
         }

         default: {
            float[] levels = NativeAudioBridge.INSTANCE.getBackingWaveform();
            this.engine.mainHandler.post(new ReadResultTask(this.callback, 17, levels));
            return;
         }
      }
   }
}
