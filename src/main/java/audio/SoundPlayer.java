/*
 * Preloads eighteen short sound clips from raw resources, one MediaPlayer per clip, when
 * constructed. It then plays a clip on request by its fixed slot index. The slot numbers tie every
 * caller to the order of the create calls in the constructor.
 */
package audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.nortara.monotono.R;

public final class SoundPlayer {
    /**
     * Checked on every play call; while it holds false, all play requests are ignored. It is
     * package-visible, so other code in this package can mute sounds.
     */
    Boolean enabled = Boolean.TRUE;
    private Context context;
    private MediaPlayer[] players;

    public SoundPlayer(Context context) {
        this.context = context;
        // The fixed size of 18 matches the 18 create calls below, so only indices 0 to 17 are
        // valid arguments to play.
        this.players = new MediaPlayer[18];
        this.enabled = Boolean.TRUE;
        for (int i = 0; i < 18; i++) {
            this.players[i] = new MediaPlayer();
            this.players[i].setAudioStreamType(AudioManager.STREAM_SYSTEM);
            this.players[i].release();
        }
        // Each slot is assigned a player built from one raw resource, and the slot number is the
        // index callers pass to play.
        this.players[0] = MediaPlayer.create(this.context, R.raw.startsave);
        this.players[1] = MediaPlayer.create(this.context, R.raw.endsave);
        this.players[2] = MediaPlayer.create(this.context, R.raw.changecam);
        this.players[3] = MediaPlayer.create(this.context, R.raw.setfocus);
        this.players[4] = MediaPlayer.create(this.context, R.raw.camerashutter);
        this.players[5] = MediaPlayer.create(this.context, R.raw.buttonclick);
        this.players[6] = MediaPlayer.create(this.context, R.raw.knick);
        this.players[7] = MediaPlayer.create(this.context, R.raw.knack);
        this.players[8] = MediaPlayer.create(this.context, R.raw.paper);
        this.players[9] = MediaPlayer.create(this.context, R.raw.pop);
        this.players[10] = MediaPlayer.create(this.context, R.raw.button_1);
        this.players[11] = MediaPlayer.create(this.context, R.raw.button_2);
        this.players[12] = MediaPlayer.create(this.context, R.raw.button_3);
        this.players[13] = MediaPlayer.create(this.context, R.raw.button_4);
        this.players[14] = MediaPlayer.create(this.context, R.raw.button_5);
        this.players[15] = MediaPlayer.create(this.context, R.raw.button_6);
        this.players[16] = MediaPlayer.create(this.context, R.raw.swipe_laut);
        this.players[17] = MediaPlayer.create(this.context, R.raw.swipe_leise);
    }

    /**
     * Starts the clip at index i only if sound is enabled and that clip is not already playing, so
     * a repeated request during playback is dropped rather than restarting the clip. An index
     * outside 0 to 17 throws ArrayIndexOutOfBoundsException.
     */
    public final void play(int i) {
        if (this.enabled.booleanValue() && !this.players[i].isPlaying()) {
            this.players[i].start();
        }
    }
}
