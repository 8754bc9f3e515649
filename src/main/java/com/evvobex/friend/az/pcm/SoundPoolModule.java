/*
 * Loads and plays short sounds through one SoundPool per module instance, mapping caller keys to
 * the sound ids SoundPool returns. loadSound must run for a key before playSoundShort can play it,
 * and an unknown key is ignored.
 */
package com.evvobex.friend.az.pcm;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;

public class SoundPoolModule extends ReactContextBaseJavaModule {
    public static final String SOUND_POOL_MODULE_NAME = "SoundPoolModule";

    private ReactApplicationContext reactContext;
    /**
     * Stays null if building the pool throws in the constructor, since that exception is only
     * printed.
     */
    private SoundPool soundPool;
    /**
     * Loading the same key again overwrites its sound id in this map.
     */
    private HashMap<String, SoundPoolUnit> soundPoolMap = new HashMap<>();

    public SoundPoolModule(ReactApplicationContext inReactContext) {
        super(inReactContext);
        this.reactContext = inReactContext;
        try {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            // Up to 100 sounds can play at the same time.
            poolBuilder.setMaxStreams(100);
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            poolBuilder.setAudioAttributes(attributes);
            this.soundPool = poolBuilder.build();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return SOUND_POOL_MODULE_NAME;
    }


    @ReactMethod
    public void loadSound(String key, String path, int priority, Callback callback) {
        // Loading is asynchronous, so a play right after may find the sound not ready, and
        // callback is never invoked.
        int soundId = soundPool.load(path, 1);
        Log.v("crazy", "crazy sound load: " + key + ", id: " + soundId);
        SoundPoolUnit soundPoolUnit = new SoundPoolUnit();
        soundPoolUnit.soundPoolId = soundId;
        this.soundPoolMap.put(key,soundPoolUnit);
    }

    @ReactMethod
    public void playSoundShort(String path, String key, String argType, String rateStr, Callback callback) {
        SoundPoolUnit soundPoolUnit = this.soundPoolMap.get(key);
        if (soundPoolUnit == null) {
            return;
        }
        // Plays at full volume on both channels, with priority 1, no loop and normal speed. The
        // returned stream id is 0 when SoundPool could not play the sound.
        int playId = soundPool.play(soundPoolUnit.soundPoolId, 1.0f, 1.0f, 1, 0, 1.0f);
        Log.v("crazy", "crazy sound load play: " + key + ", result: " + playId);
    }

    private class SoundPoolUnit {
        public int soundPoolId;
    }

}
