/*
 * Creates named threads for executors, choosing the name from mode: 0 gives AudioEngineIO, 1 gives
 * AudioEngineMonitor, and any other value gives SocialVideoRenderer.
 */
package app.audio;

import java.util.concurrent.ThreadFactory;

public final class AudioThreadFactory implements ThreadFactory {
    public final int mode;

    public AudioThreadFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (mode) {
            case 0 -> {
                Thread thread = new Thread(runnable, "AudioEngineIO");
                // Priority 5 equals Thread.NORM_PRIORITY, so every mode runs at normal priority
                // and only the thread name differs.
                thread.setPriority(5);
                return thread;
            }
            case 1 -> {
                Thread thread = new Thread(runnable, "AudioEngineMonitor");
                thread.setPriority(5);
                return thread;
            }
            default -> {
                Thread thread = new Thread(runnable, "SocialVideoRenderer");
                thread.setPriority(5);
                return thread;
            }
        }
    }
}
