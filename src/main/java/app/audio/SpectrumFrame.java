/*
 * Value pairing a presentation time in microseconds with an array of band levels. Equality,
 * hashing and text all use the array's contents rather than its identity.
 */
package app.audio;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class SpectrumFrame {
   public final long presentationTimeUs;
   public final float[] bands;

   public SpectrumFrame(long presentationTimeUs, float[] bands) {
      // The array is stored as given, so later writes to it change this frame's equality and hash.
      Intrinsics.checkNotNullParameter(bands, "bands");
      this.presentationTimeUs = presentationTimeUs;
      this.bands = bands;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SpectrumFrame)) {
         return false;
      } else {
         SpectrumFrame frame = (SpectrumFrame) other;
         if (this.presentationTimeUs != frame.presentationTimeUs) {
            return false;
         } else {
            // Timestamps are compared first; the bands are compared element by element only when
            // the times match.
            return Arrays.equals(this.bands, frame.bands);
         }
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(this.bands) + Long.hashCode(this.presentationTimeUs) * 31;
   }

   @Override
   public final String toString() {
      String bandsText = Arrays.toString(this.bands);
      return "SpectrumFrame(presentationTimeUs=" + this.presentationTimeUs + ", bands=" + bandsText + ")";
   }
}
