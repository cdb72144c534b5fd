/*
 * Plays short keyboard feedback sounds from raw resources through one SoundPool. The constructor
 * reads the accessibility-stream setting, builds the pool with matching audio attributes, loads
 * the six sounds and reads the sound_solution preference, in that order. The order matters because
 * the pool depends on the setting and loading depends on the pool. Each play method checks
 * soundSolution before playing.
 */
package com.wellelor.keyboard2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.wellelor.lib.utils.SpUtils;
import com.wellelor.superime.R;

/**
 * 键盘操作反馈的声音。
 */

public class SoundFeedback {

    private SoundPool soundPool;
    private Context context;
    /**
     * Ids returned by SoundPool.load; play uses them to pick the sound.
     */
    private int horizontalSoundId, verticalSoundId, doubleClickSoundId, addRotorSoundId, exitRotorSoundId;
    private int keySoundId;
    /**
     * "0" plays every sound, "2" silences all of them, and any other value plays everything except
     * the key click.
     */
    private String soundSolution;
    private boolean accessibilityStream = false;

    public SoundFeedback(Context context) {
        this.context = context;
        // Read before createSoundPool, which uses it to choose the audio usage on Android O and
        // later.
        accessibilityStream = BaoyiSettings.isAccessibilityStreamEnabled(context);
        soundPool = createSoundPool();
        loadSounds(context);
        loadSoundSolution();
    }

    /**
     * Re-reads the sound_solution preference; the constructor reads it first.
     */
    public void loadSoundSolution() {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName()
                + "_preferences", Context.MODE_PRIVATE);
        String defaultValue = "0";
        // packageName_preferences is the file PreferenceManager uses by default.
        soundSolution = (String) SpUtils.getFromPreferences(pref, "sound_solution", defaultValue);
    }

    public void playDoubleClick() {
        if (!soundSolution.equals("2")) {
            // Full volume on both channels, priority 1, no looping, normal rate; with one stream
            // allowed, a new sound cuts off one still playing.
            soundPool.play(doubleClickSoundId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    public void playKey() {
        if (soundSolution.equals("0")) {
            // Only solution "0" plays the per-key click.
            soundPool.play(keySoundId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    public void playAddRotor() {
        if (!soundSolution.equals("2")) {
            soundPool.play(addRotorSoundId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    public void playExitRotor() {
        if (!soundSolution.equals("2")) {
            soundPool.play(exitRotorSoundId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    public void playVertical() {

        if (!soundSolution.equals("2")) {
            soundPool.play(verticalSoundId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    public void playHorizontal() {
        if (!soundSolution.equals("2")) {
            soundPool.play(horizontalSoundId, 1f, 1f, 1, 0, 1.0f);
        }
    }

    private SoundPool createSoundPool() {
        SoundPool soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // Routes the sound to the accessibility volume when the provider setting is on,
            // otherwise to media.
            attrBuilder.setUsage(accessibilityStream ? AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY :
                    AudioAttributes.USAGE_MEDIA);
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            // On API 21 through 25 the accessibility setting is not consulted; API 21 uses the
            // system stream and 22 to 25 the music stream.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            } else {
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            }
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        return soundPool;
    }

    private void loadSounds(Context context) {
        // Loading is asynchronous, so a play call made before a sound finishes loading may be
        // silent.
        horizontalSoundId = soundPool.load(context, R.raw.horizontal, 1);
        verticalSoundId = soundPool.load(context, R.raw.vertical, 1);
        doubleClickSoundId = soundPool.load(context, R.raw.double_click, 1);
        addRotorSoundId = soundPool.load(context, R.raw.add_rotor, 1);
        exitRotorSoundId = soundPool.load(context, R.raw.exit_rotor, 1);
        keySoundId = soundPool.load(context, R.raw.key, 1);
    }

}
