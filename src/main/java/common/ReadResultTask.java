package common;

import app.audio.SocialSharePlugin;
import app.player.AudioPlayer;
import app.player.PlayerState;
import channel.Callback;
import channels.EventEmitter;

/**
 * Delivers one value on the main thread, selected by kind: 15 to 19 answer success(value) on the
 * target Result; 20 marks the target AudioPlayer as failed and notifies; 21 sends the value to the
 * target SocialSharePlugin's event sink when one listens.
 */
public final class ReadResultTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public ReadResultTask(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 20: {
                AudioPlayer player = (AudioPlayer) this.target;
                player.state = PlayerState.ERROR;
                player.notifyStateChanged();
                return;
            }
            case 21: {
                EventEmitter sink = ((SocialSharePlugin) this.target).eventSink;
                if (sink != null) {
                    sink.emit(this.value);
                }
                return;
            }
            default:
                ((Callback) this.target).success(this.value);
        }
    }
}
