/*
 * Immutable value holding a clip's duration in microseconds and a list of frames. Equality,
 * hashing and text all use both fields, so two analyses with the same duration and equal frame
 * lists count as equal; the list's element equality decides the second part.
 */
package app.audio;

import java.util.ArrayList;

public final class AudioAnalysis {
   public final long durationUs;
   public final ArrayList frames;

   public AudioAnalysis(long durationUs, ArrayList frames) {
      this.durationUs = durationUs;
      this.frames = frames;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof AudioAnalysis) {
            if (this.durationUs == ((AudioAnalysis)other).durationUs && this.frames.equals(((AudioAnalysis)other).frames)) {
               return true;
            }
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Hash is the frames hash plus 31 times the duration hash, matching the two fields equals
      // compares.
      return this.frames.hashCode() + Long.hashCode(this.durationUs) * 31;
   }

   @Override
   public final String toString() {
      return "AudioAnalysis(durationUs=" + this.durationUs + ", frames=" + this.frames + ")";
   }
}
