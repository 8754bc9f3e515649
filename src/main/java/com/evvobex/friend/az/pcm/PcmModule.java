/*
 * Plays raw 16-bit stereo PCM at 44100 Hz for React Native through Android AudioTrack objects,
 * which it keeps per caller key in two static maps. loadSound reads a whole file into memory and
 * builds one of two tracks. For type 1 it builds a streaming track, starts it at once and lets
 * playSoundPerRate feed it later; otherwise it builds a static track that holds all the data and
 * that playSoundShort restarts. createPcmAudio builds a streaming track from caller values with no
 * PCM data. Play, pause and stop act on whatever track is stored for a key and do nothing for an
 * unknown key.
 */
package com.evvobex.friend.az.pcm;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.FileInputStream;
import java.util.concurrent.ConcurrentHashMap;

public class PcmModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactContext;

    /**
     * Both maps are static and keyed by the same pcmKey, and loadSound fills them together.
     * Loading the same key again replaces both entries and releases the old track.
     */
    private static ConcurrentHashMap<String, AudioTrackInfo> audioTrackMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, PcmInfo> pcmInfoMap = new ConcurrentHashMap<>();

    public PcmModule(ReactApplicationContext inReactContext) {
        super(inReactContext);
        this.reactContext = inReactContext;
    }

    @Override
    public String getName() {
        return "PcmModule";
    }

    @ReactMethod
    public void playPcmAudio(String pcmKey) {
        AudioTrackInfo trackInfo = this.audioTrackMap.get(pcmKey);
        if (trackInfo == null) {
            return;
        }
        trackInfo.audioTrack.play();
    }

    @ReactMethod
    public void pausePcmAudio(String pcmKey) {
        AudioTrackInfo trackInfo = this.audioTrackMap.get(pcmKey);
        if (trackInfo == null) {
            return;
        }
        trackInfo.audioTrack.pause();
    }

    @ReactMethod
    public void stopPcmAudio(String pcmKey) {
        AudioTrackInfo trackInfo = this.audioTrackMap.get(pcmKey);
        if (trackInfo == null) {
            return;
        }
        // After release the track can no longer be played, so the key needs another loadSound or
        // createPcmAudio before playPcmAudio can use it.
        trackInfo.audioTrack.stop();
        trackInfo.audioTrack.release();
    }

    @ReactMethod
    public void loadSound(String pcmKey, String path, int type, Callback callback) {
        try {
            Log.v("crazy", "filePath:" + path);
            PcmInfo pcmInfo = new PcmInfo();
            FileInputStream fs = new FileInputStream(path);
            // The buffer is sized by available() and filled by one read call. readSize then serves
            // both as the chunk size for playSoundPerRate and as the track's byte count.
            pcmInfo.readSize = fs.available();
            pcmInfo.pcmBytes = new byte[pcmInfo.readSize];
            int readResult = fs.read(pcmInfo.pcmBytes);
            if(readResult < 0 && callback != null) {
                callback.invoke(false, "fs read error: "+readResult);
            }
            fs.close();
            pcmInfo.loopType = type;
            // The new data goes into pcmInfoMap before the track is built, and a fresh PcmInfo
            // starts with curReadPos 0, so streaming starts again from the file's beginning after
            // each load.
            this.pcmInfoMap.put(pcmKey,pcmInfo);

            AudioTrack track = null;
            // Type 1 makes a streaming track that starts playing empty; playSoundPerRate later
            // writes the bytes into it.
            if(type == 1){
                track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                        pcmInfo.readSize / 2, AudioTrack.MODE_STREAM);
                track.play();
            }else{
                // A static track must hold the whole clip, so its buffer is the larger of the
                // platform minimum and the file size: a 100000-byte file gets 100000 whenever the
                // minimum is smaller.
                int audiobuffer = Math.max(AudioTrack.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT), pcmInfo.readSize);
                track = new AudioTrack(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build(),
                        new AudioFormat.Builder()
                                .setSampleRate(44100)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setChannelMask(AudioFormat.CHANNEL_IN_STEREO)
                                .build(),
                        audiobuffer,
                        AudioTrack.MODE_STATIC,
                        AudioManager.AUDIO_SESSION_ID_GENERATE
                );
                // This one write loads the whole clip into the static track; playback starts only
                // from playSoundShort or playPcmAudio.
                track.write(pcmInfo.pcmBytes, 0, pcmInfo.pcmBytes.length);
            }

            AudioTrackInfo trackInfo = new AudioTrackInfo();
            trackInfo.audioTrack = track;
            trackInfo.bufferSize = pcmInfo.readSize;
            // put returns the previous entry for the key, and that entry's track is released only
            // after the new one is stored.
            AudioTrackInfo oldInfo = this.audioTrackMap.put(pcmKey,trackInfo);
            if (oldInfo != null) {
                oldInfo.audioTrack.release();
            }
            if(callback != null){
                callback.invoke(true, pcmKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                callback.invoke(false, e.toString());
            }
        }
    }

    @ReactMethod
    public void playSoundShort(String path, String pcmKey, String argType, String rateStr, Callback callback) {
        AudioTrackInfo trackInfo = this.audioTrackMap.get(pcmKey);
        if (trackInfo == null) {
            if(callback != null){
                callback.invoke(false, "audio track is null");
            }
            return;
        }

        PcmInfo pcmInfo = this.pcmInfoMap.get(pcmKey);
        if (pcmInfo == null) {
            if(callback != null){
                callback.invoke(false, "sound is null");
            }
            return;
        }

        // A non-numeric rateStr throws NumberFormatException out of this method. A rate of 0 or
        // below falls back to 44100, the rate loadSound builds its tracks with.
        int rate = Integer.parseInt(rateStr);
        if (rate > 0) {
            trackInfo.audioTrack.setPlaybackRate(rate);
        } else {
            trackInfo.audioTrack.setPlaybackRate(44100);
        }

        // For an empty clip nothing plays, but the rate set above stays on the track.
        if(pcmInfo.pcmBytes == null || pcmInfo.pcmBytes.length <= 0 ){
            if(callback != null){
                callback.invoke(false, "sound hasn't pcmBytes");
            }
            return;
        }
        AudioTrack audioTrack = trackInfo.audioTrack;
        // AudioTrack moves the playback head only on a stopped or paused track, so the steps run
        // in order: stop, rewind to 0, then play, which restarts the clip from its start. No
        // callback is made on success.
        audioTrack.stop();
        audioTrack.setPlaybackHeadPosition(0);
        audioTrack.play();
    }

    @ReactMethod
    public void playSoundPerRate(String path, String pcmKey, int playId, Callback callback) {
        AudioTrackInfo trackInfo = this.audioTrackMap.get(pcmKey);
        if (trackInfo == null) {
            if(callback != null){
                callback.invoke(-1, "audio track is null");
            }
            return;
        }

        PcmInfo pcmInfo = this.pcmInfoMap.get(pcmKey);
        if (pcmInfo == null) {
            if(callback != null){
                callback.invoke(-1, "sound is null");
            }
            return;
        }

        AudioTrack audioTrack = trackInfo.audioTrack;
        try {
            // Each call writes at most readSize bytes from curReadPos, clamped to what remains.
            // Because readSize is the whole file length, an 8000-byte file is written whole on the
            // first call and curReadPos becomes 8000. The next call then gets writeSize 0, unless
            // loopType 1 has reset the position to 0.
            int writeSize = pcmInfo.readSize;
            if (pcmInfo.curReadPos + writeSize > pcmInfo.pcmBytes.length) {
                writeSize = pcmInfo.pcmBytes.length - pcmInfo.curReadPos;
            }
            // Callback codes: -1 for an unknown key, -2 when all data has been written, and 0 with
            // the exception text on failure. A successful write makes no callback.
            if (writeSize == 0) {
                if(callback != null){
                    callback.invoke(-2, "play finish");
                }
                return;
            }
            // In stream mode this write blocks until the track has taken all the bytes.
            audioTrack.write(pcmInfo.pcmBytes, pcmInfo.curReadPos, writeSize);
            pcmInfo.curReadPos += writeSize;
            if (pcmInfo.curReadPos >= pcmInfo.pcmBytes.length && pcmInfo.loopType == 1) {
                pcmInfo.curReadPos = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                callback.invoke(0, e.toString());
            }
        }
        return;
    }

    @ReactMethod
    public void createPcmAudio(String pcmKey, int sampleRateInHz, int channelConfig, int audioFormat, int audioBuffer, Callback callback) {
        try {
            // A streaming track like the one loadSound makes for type 1, from the caller's values.
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz,
                    channelConfig, audioFormat, audioBuffer, AudioTrack.MODE_STREAM);
            AudioTrackInfo trackInfo = new AudioTrackInfo();
            trackInfo.audioTrack = track;
            // No PcmInfo is stored here, so playSoundPerRate and playSoundShort report "sound is
            // null" for this key unless loadSound has stored data under the same key.
            trackInfo.bufferSize = audioBuffer;
            AudioTrackInfo oldInfo = this.audioTrackMap.put(pcmKey,trackInfo);
            if (oldInfo != null) {
                oldInfo.audioTrack.release();
            }
            if(callback != null){
                callback.invoke(true, pcmKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null){
                callback.invoke(false, e.toString());
            }
        }
    }
    private static class PcmInfo {
        /**
         * Byte count taken from available() when loadSound opened the file.
         */
        public int readSize;
        public byte[] pcmBytes;
        public int loopType; //1: 循环，其他：单次
        /**
         * Offset of the next byte that playSoundPerRate writes; it wraps to 0 only for loopType 1.
         */
        public int curReadPos;
    }
    private static class AudioTrackInfo {
        public AudioTrack audioTrack;
        /**
         * Set to the file size by loadSound and to audioBuffer by createPcmAudio.
         */
        public int bufferSize;
    }
}
