/*
 * Delivers a boolean to one of two targets: in mode 0 the target is an AudioEngineChannel whose
 * event sink receives the flag, and in any other mode it is a PlaybackSession whose player is
 * switched on or off.
 */
package app.audio;

import channels.EventEmitter;
import mediacommon.PlatformUtil;
import mediaplayer.FlagEvent;
import mediaplayer.PlayerCore;
import playback.PlaybackSession;

public final class FlagDispatchTask implements Runnable {
    public final int mode;
    public final boolean flag;
    public final Object target;

    public FlagDispatchTask(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        boolean flag = this.flag;
        Object target = this.target;
        switch (mode) {
            case 0:
                EventEmitter eventSink = ((AudioEngineChannel) target).eventSink;
                // With no sink attached the flag is dropped silently.
                if (eventSink != null) {
                    eventSink.emit(flag);
                }
                return;
            default:
                PlaybackSession session = (PlaybackSession) target;
                int level = PlatformUtil.apiLevel;
                PlayerCore player = session.playerHolder.player;
                // Comparing first means a repeated value sends no event; only a real change
                // updates enabled and notifies listeners with event code 23.
                if (player.enabled != flag) {
                    player.enabled = flag;
                    FlagEvent event = new FlagEvent(2, flag);
                    player.listeners.sendEvent(23, event);
                }
        }

    }
}
