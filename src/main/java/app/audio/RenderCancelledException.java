/*
 * Unchecked exception with a fixed message, used to signal that a video render was cancelled.
 */
package app.audio;

public final class RenderCancelledException extends RuntimeException {
   public RenderCancelledException() {
      super("Video rendering cancelled");
   }
}
