/*
 * Ring of packed ARGB colours that can be sampled in two ways: at a fractional position, blending
 * neighbouring colours, or by an index that wraps around.
 */
package app.audio;

import android.graphics.Color;

import kotlin.ranges.RangesKt;

import java.util.Arrays;

public final class VideoPalette {
   public final int[] colors;

   public VideoPalette(int[] colors) {
      this.colors = colors;
   }

   public final float[] colorAt(float position, float phase) {
      // Clamping below 1 keeps firstIndex inside the array. With 4 colours and position 0.6,
      // scaled is 2.4, so colours 2 and 3 are blended at 0.4.
      float clamped = RangesKt.coerceIn(position, 0.0F, 0.9999F);
      float scaled = (float)this.colors.length * clamped;
      int firstIndex = (int)scaled;
      float localPosition = scaled - (float)firstIndex;
      // The modulo wraps the last colour back to colour 0, so positions near the top blend toward
      // the first colour.
      int secondIndex = (firstIndex + 1) % this.colors.length;
      int base = this.colors[firstIndex];
      int next = this.colors[secondIndex];
      // Each RGB channel is interpolated linearly and scaled to 0..1, and phase is returned
      // unchanged as the fourth element.
      return new float[]{(((float)Color.red(next) - (float)Color.red(base)) * localPosition + (float)Color.red(base)) / 255.0F, (((float)Color.green(next) - (float)Color.green(base)) * localPosition + (float)Color.green(base)) / 255.0F, (((float)Color.blue(next) - (float)Color.blue(base)) * localPosition + (float)Color.blue(base)) / 255.0F, phase};
   }

   public final int argbAt(int index, int alpha) {
      // Alpha is clamped to 0..255 and the index wraps by the palette size; for example, index 5
      // in a 4-colour palette selects colour 1.
      return Color.argb(RangesKt.coerceIn(alpha, 0, 255), Color.red(this.colors[index % this.colors.length]), Color.green(this.colors[index % this.colors.length]), Color.blue(this.colors[index % this.colors.length]));
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof VideoPalette)) {
         return false;
      } else {
         return Arrays.equals(this.colors, ((VideoPalette)other).colors);
      }
   }

   @Override
   public final int hashCode() {
      return Arrays.hashCode(this.colors);
   }

   @Override
   public final String toString() {
      String colorsText = Arrays.toString(this.colors);
      return "VideoPalette(colors=" + colorsText + ")";
   }
}
