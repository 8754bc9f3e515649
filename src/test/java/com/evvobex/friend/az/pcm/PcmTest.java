/*
 * Exercises PcmModule's AudioTrack playback and SoundPoolModule through their JS-facing methods.
 * Clips are raw 16-bit stereo files in a temporary folder, every byte written to an AudioTrack is
 * collected by an audio-data listener, and the track kept under a key is read by reflection. As
 * the tests show, load mode 0 writes the whole clip at load, 1 starts playing and streams the
 * clip, and 2 streams it once and reports the end.
 */
package com.evvobex.friend.az.pcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.SoundPool;

import com.evvobex.friend.az.JsHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PcmTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final JsHost host = new JsHost();
    private final PcmModule pcm = host.module("PcmModule");
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /**
     * ShadowAudioTrack holds this listener statically, so it is added per test instance and
     * removed after each test.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, bytes, format) -> written.write(bytes, 0, bytes.length);

    public PcmTest() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void removeListener() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    /**
     * A raw 16-bit stereo PCM file of the given frames.
     */
    private byte[] clip(String name, int frames) throws Exception {
        // Four bytes per frame, two channels of two bytes each, so 4410 frames make 17640 bytes.
        byte[] bytes = new byte[frames * 4];
        for (int i = 0; i < bytes.length; i++) {
            // The pattern repeats every 256 bytes; for example i = 40 gives 280, stored as 24. A
            // copy shifted by anything other than a multiple of 256 bytes therefore fails the
            // comparisons.
            bytes[i] = (byte) (i * 7);
        }
        Files.write(new File(folder.getRoot(), name).toPath(), bytes);
        return bytes;
    }

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    private static AudioTrack track(String key) {
        // Reads PcmModule's static audioTrackMap and the entry's audioTrack field by name, so
        // renaming either breaks these tests.
        Map<String, Object> tracks = ReflectionHelpers.getStaticField(PcmModule.class, "audioTrackMap");
        return ReflectionHelpers.getField(tracks.get(key), "audioTrack");
    }

    private byte[] takeWritten() {
        byte[] bytes = written.toByteArray();
        // Resetting makes each take hold only what was written since the last one.
        written.reset();
        return bytes;
    }

    @Test
    public void clipIsWrittenWholeAndReplays() throws Exception {
        byte[] bytes = clip("hit.pcm", 4410);
        pcm.loadSound("hit", path("hit.pcm"), 0, answers::add);
        assertArrayEquals(new Object[]{true, "hit"}, answers.remove(0));
        assertArrayEquals(bytes, takeWritten());

        // Playing the loaded short clip starts its track; after a pause, playing again resumes it,
        // and neither success answers the callback.
        pcm.playSoundShort(path("hit.pcm"), "hit", "0", "22050", answers::add);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track("hit").getPlayState());
        pcm.pausePcmAudio("hit");
        pcm.playSoundShort(path("hit.pcm"), "hit", "0", "0", answers::add);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track("hit").getPlayState());
        assertTrue(answers.isEmpty());

        pcm.playSoundShort(path("hit.pcm"), "none", "0", "0", answers::add);
        // An unknown key answers false with a message instead of throwing.
        assertArrayEquals(new Object[]{false, "audio track is null"}, answers.remove(0));
    }

    @Test
    public void streamWritesChunksLoopsAndEnds() throws Exception {
        byte[] bytes = clip("music.pcm", 1000);
        pcm.loadSound("music", path("music.pcm"), 1, answers::add);
        assertArrayEquals(new Object[]{true, "music"}, answers.remove(0));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track("music").getPlayState());
        pcm.playSoundPerRate(path("music.pcm"), "music", 0, answers::add);
        pcm.playSoundPerRate(path("music.pcm"), "music", 0, answers::add);
        // The span from one clip length to two must equal the clip, so the clip is written again
        // from its start.
        assertArrayEquals(bytes, Arrays.copyOfRange(takeWritten(), bytes.length, bytes.length * 2));
        assertTrue(answers.isEmpty());

        pcm.pausePcmAudio("music");
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, track("music").getPlayState());
        pcm.playPcmAudio("music");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track("music").getPlayState());
        pcm.stopPcmAudio("music");
        // Stopping leaves the track uninitialized, not merely stopped.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track("music").getState());

        clip("once.pcm", 1000);
        pcm.loadSound("once", path("once.pcm"), 2, answers::add);
        // Discard what loading wrote, so the byte count below covers the two play calls only.
        takeWritten();
        pcm.playSoundPerRate(path("once.pcm"), "once", 0, answers::add);
        pcm.playSoundPerRate(path("once.pcm"), "once", 0, answers::add);
        assertArrayEquals(new Object[]{true, "once"}, answers.remove(0));
        // Two plays in mode 2 write one clip's bytes (the same 1000 frames as music) and answer
        // {true, key} then -2 with play finish.
        assertArrayEquals(new Object[]{-2, "play finish"}, answers.remove(0));
        assertEquals(bytes.length, takeWritten().length);
    }

    @Test
    public void createdTrackPlays() {
        pcm.createPcmAudio("voice", 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 3200, answers::add);
        assertArrayEquals(new Object[]{true, "voice"}, answers.remove(0));
        AudioTrack track = track("voice");
        // The track takes the given rate, and CHANNEL_OUT_MONO yields one channel.
        assertEquals(16000, track.getSampleRate());
        assertEquals(1, track.getChannelCount());
        pcm.playPcmAudio("voice");
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
    }

    @Test
    public void missingFileFailsToLoad() {
        pcm.loadSound("gone", path("gone.pcm"), 0, answers::add);
        assertEquals(false, answers.get(0)[0]);
    }

    @Test
    public void soundPoolPlaysTheClipLoadedUnderTheKey() throws Exception {
        SoundPoolModule sounds = host.module("SoundPoolModule");
        clip("coin.pcm", 100);
        sounds.loadSound("coin", path("coin.pcm"), 1, answers::add);
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        sounds.playSoundShort(path("coin.pcm"), "other", "", "", answers::add);
        // SoundPool plays by key: the same path asked for under a key other than the one it was
        // loaded under is not played.
        assertFalse(shadowOf(pool).wasPathPlayed(path("coin.pcm")));
        sounds.playSoundShort(path("coin.pcm"), "coin", "", "", answers::add);
        assertTrue(shadowOf(pool).wasPathPlayed(path("coin.pcm")));
    }
}
