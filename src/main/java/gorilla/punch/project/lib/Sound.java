/*
 * Loads six game sound clips from raw resources into one SoundPool at construction, then plays
 * them by integer code until release frees the pool.
 */
package gorilla.punch.project.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import gorilla.punch.project.calculation.R;

public class Sound {
    /**
     * These codes are what play accepts; any other value plays nothing, because the switch has no
     * default branch.
     */
    public static final int SOUND_GOOD = 0;
    public static final int SOUND_BAD = 1;
    public static final int SOUND_TIME = 2;
    public static final int SOUND_BTN = 3;
    public static final int SOUND_GAMEOVER = 4;
    public static final int SOUND_HISCORE = 5;

    /**
     * At most five clips sound at once, on the music audio stream; the last argument is
     * sample-rate quality 0.
     */
    private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

    private int soundId_good, soundId_bad, soundId_btn, soundId_time, soundId_gameover, soundId_hiscore;

    /**
     * SoundPool loads asynchronously, so a play called right after construction may stay silent
     * until its clip finishes loading; the listener ignores completion.
     */
    public Sound(Context context) {
        soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

            }
        });
        soundId_good = soundPool.load(context, R.raw.good, 1);
        soundId_bad = soundPool.load(context, R.raw.bad, 1);
        soundId_btn = soundPool.load(context, R.raw.btn, 1);
        soundId_time = soundPool.load(context, R.raw.time_up, 1);
        soundId_gameover = soundPool.load(context, R.raw.gameover, 1);
        soundId_hiscore = soundPool.load(context,R.raw.hiscore,1);
    }

    /**
     * Each branch plays at full left and right volume, priority 0, no looping and normal speed.
     */
    public void play(int sound) {
        switch (sound) {
            case SOUND_GOOD:
                soundPool.play(soundId_good, 1, 1, 0, 0, 1);
                break;
            case SOUND_BAD:
                soundPool.play(soundId_bad, 1, 1, 0, 0, 1);
                break;
            case SOUND_BTN:
                soundPool.play(soundId_btn, 1, 1, 0, 0, 1);
                break;
            case SOUND_GAMEOVER:
                soundPool.play(soundId_gameover, 1, 1, 0, 0, 1);
                break;
            case SOUND_TIME:
                soundPool.play(soundId_time, 1, 1, 0, 0, 1);
                break;
            case SOUND_HISCORE:
                soundPool.play(soundId_hiscore, 1, 1, 0, 0, 1);
                break;
        }
    }

    /**
     * Frees the pool and every sample loaded into it.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
