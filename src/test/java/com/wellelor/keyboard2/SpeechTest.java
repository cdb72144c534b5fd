/*
 * Tests spoken output from the TtsManager singleton and SpeechHelper against Robolectric's
 * shadowed TextToSpeech, plus SoundFeedback earcons and WordSpeaker queueing. setUp initialises
 * the manager before every test and tearDown releases it, so each test starts with a newly created
 * engine. ready() reports a successful engine start, and any text spoken before that is held until
 * then. The speed tests insert a speed_ratio row through BaoyiProvider and call updateSettings,
 * after which speech goes through synthesizeToFile and the queue listener's audio callbacks into
 * an AudioTrack. The earcon tests switch behaviour through the sound_solution preference.
 */
package com.wellelor.keyboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.media.AudioFormat;
import android.media.SoundPool;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.wellelor.speech.QueuedTtsListener;
import com.wellelor.superime.R;
import com.wellelor.superime.SuperIMEService;
import com.wellelor.superime.SuperIMEServiceTest;
import com.wellelor.voiceback.BaoyiProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the most recently created engine; it is read again whenever the manager may have
     * built a new one, or assertions would look at a stale instance.
     */
    private ShadowTextToSpeech tts;

    /** The companion screen reader's settings provider: one row per setting name. */
    private void startEngine() {
        TtsManager.getInstance().init(ctx);
        // The shadow's static last-instance is read right after init, so it refers to the engine
        // init just created.
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Before public void setUp() { startEngine(); }

    @After public void tearDown() { TtsManager.getInstance().release(); }

    /**
     * The shadow never reports initialisation by itself, so a test that skips this sees an engine
     * that has not started yet.
     */
    private void ready() { tts.getOnInitListener().onInit(TextToSpeech.SUCCESS); }

    @Test
    public void lettersSpelledSymbolsNamed() {
        ready();
        // With QUEUE_ADD a single letter is spoken along with its place in the alphabet (b is 2nd,
        // C is 3rd), and an uppercase letter also gets a prefix.
        SpeechHelper.speakText(ctx, "b", TextToSpeech.QUEUE_ADD);
        assertEquals("b，第2个字母", tts.getLastSpokenText());
        SpeechHelper.speakText(ctx, "C", TextToSpeech.QUEUE_ADD);
        assertEquals("大写C，第3个字母", tts.getLastSpokenText());
        // With QUEUE_FLUSH the same letter is spoken without its position.
        SpeechHelper.speakText(ctx, "C", TextToSpeech.QUEUE_FLUSH);
        assertEquals("大写C", tts.getLastSpokenText());
        // Punctuation is named rather than read, and the ASCII comma and the full-width comma get
        // the same name in either queue mode.
        SpeechHelper.speakText(ctx, ",", TextToSpeech.QUEUE_FLUSH);
        assertEquals("逗号", tts.getLastSpokenText());
        SpeechHelper.speakText(ctx, "，", TextToSpeech.QUEUE_ADD);
        assertEquals("逗号", tts.getLastSpokenText());
    }

    @Test
    public void chineseTextKeptUntilReadyThenQueuedOrFlushed() {
        // Spoken before ready(), so the text waits and is delivered at initialisation with the
        // QUEUE_FLUSH mode it was given.
        SpeechHelper.speakText(ctx, "你好世界", TextToSpeech.QUEUE_FLUSH);
        ready();
        assertEquals("你好世界", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        // A queued single character is explained by the phonetic table (zh_TW is the last fallback).
        SpeechHelper.speakText(ctx, "張", TextToSpeech.QUEUE_ADD);
        assertEquals("弓長張", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
    }

    @Test
    public void longTextSplit() {
        ready();
        StringBuilder sb = new StringBuilder();
        // 150 copies of "word " make 749 characters once trimmed, which is past the 512-character
        // bound checked below, so the text must be split.
        for (int i = 0; i < 150; i++) sb.append("word ");
        SpeechHelper.speakText(ctx, sb.toString().trim(), TextToSpeech.QUEUE_FLUSH);
        assertTrue(tts.getSpokenTextList().size() > 1);
        for (String part : tts.getSpokenTextList()) assertTrue(part.length() < 512);
        // Joining the pieces gives back the exact input, so splitting neither drops nor adds
        // characters.
        assertEquals(sb.toString().trim(), String.join("", tts.getSpokenTextList()));
        // The shadow keeps only the last mode; pieces after the first are appended with QUEUE_ADD.
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
    }

    /** The companion sets a speed ratio of 2, so speech goes through the time-stretcher. */
    private void readyAtDoubleSpeed() {
        ContentValues row = new ContentValues();
        row.put("name", "speed_ratio");
        row.put("value", "2");
        Robolectric.setupContentProvider(BaoyiProvider.class, "com.wellelor.voiceback.BaoyiProvider")
                .insert(Uri.parse("content://com.wellelor.voiceback.BaoyiProvider/settings"), row);
        // The tts field is read again because updateSettings may replace the engine.
        TtsManager.getInstance().updateSettings(ctx);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        ready();
    }

    @Test
    public void typedTextKeptOutOfTheLog() {
        ready();
        SpeechHelper.speakText(ctx, "secret", TextToSpeech.QUEUE_FLUSH);
        SpeechHelper.speakText(ctx, "張", TextToSpeech.QUEUE_ADD);
        assertEquals("弓長張", tts.getLastSpokenText());
        // The second utterance was heard, so both texts have reached the engine before every log
        // line is searched for them.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("secret") || item.msg.contains("張"));
    }

    @Test
    public void speedRatioFromCompanionGoesThroughTimeStretcher() {
        readyAtDoubleSpeed();
        // Slot 0 totals the bytes written to the AudioTrack; slot 1 holds the last sample rate
        // seen.
        int[] written = {0, 0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            written[0] += data.length;
            written[1] = format.getSampleRate();
        });
        SpeechHelper.speakText(ctx, "你好", TextToSpeech.QUEUE_FLUSH);
        // At a speed ratio of 2 the text is synthesised to a file instead of being spoken
        // directly.
        assertEquals("你好", tts.getLastSynthesizeToFileText());
        UtteranceProgressListener queue = tts.getUtteranceProgressListener();
        // The callbacks must carry the same id that the queue listener gave this request.
        String id = ReflectionHelpers.getField(queue, "baseUtteranceId");
        // The engine's 22.05 kHz output plays at that rate.
        queue.onBeginSynthesis(id, 22050, AudioFormat.ENCODING_PCM_16BIT, 1);
        byte[] pcm = new byte[32000];
        // 32000 bytes are 16000 little-endian 16-bit mono samples; only the high byte is set, so
        // the peaks reach about 40 × 256 = 10240, and sin(i/20) repeats about every 63 samples.
        for (int i = 0; i < pcm.length; i += 2) pcm[i + 1] = (byte) (40 * Math.sin(i / 20.0));
        queue.onAudioAvailable(id, pcm);
        // At double speed the output should be roughly half the input, so it must lie between 0
        // and 24000 bytes.
        assertTrue(written[0] > 0 && written[0] < pcm.length * 3 / 4);
        assertEquals(22050, written[1]);
    }

    @Test
    public void failedSpeechShutsTheOldEngineDown() {
        // The engine fails to start five times, so the manager gives up; speech then fails and
        // makes a new engine.
        for (int i = 0; i < 5; i++) {
            // Each failed start leads to a new engine, so the shadow is fetched again before each
            // failure is reported.
            tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
            tts.getOnInitListener().onInit(TextToSpeech.ERROR);
        }
        SpeechHelper.speakText(ctx, "你好", TextToSpeech.QUEUE_FLUSH);
        // tts still points to the last engine that failed, and it must have been shut down when
        // speech made a new one.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void queuedLongTextAfterASonicRequestEnded() {
        readyAtDoubleSpeed();
        UtteranceProgressListener queue = tts.getUtteranceProgressListener();
        // The first request finishes, the second fails; each time the next queued text starts.
        for (String end : new String[] {"done", "error"}) {
            SpeechHelper.speakText(ctx, "你好", TextToSpeech.QUEUE_FLUSH);
            String id = ReflectionHelpers.getField(queue, "baseUtteranceId");
            // Synthesis starts at 16000 Hz before the request ends with either done or error.
            queue.onBeginSynthesis(id, 16000, AudioFormat.ENCODING_PCM_16BIT, 1);
            if (end.equals("done")) queue.onDone(id); else queue.onError(id);
            SpeechHelper.speakText(ctx, "今天天气很好，我们一起到公园里去走走吧", TextToSpeech.QUEUE_ADD);
            // The long queued text is split at its full-width comma, and only the first piece is
            // synthesised straight away.
            assertEquals(end, "今天天气很好", tts.getLastSynthesizeToFileText());
        }
        // Null params, which the platform allows, are taken too.
        assertEquals(TextToSpeech.SUCCESS, ((QueuedTtsListener) queue).speak("今天天气很好，我们一起到公园里去走走吧", TextToSpeech.QUEUE_FLUSH, null, "n"));
    }

    @Test
    public void earconsFollowSoundSolution() {
        SoundFeedback feedback = new SoundFeedback(ctx);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(feedback, "soundPool"));
        feedback.playKey();
        feedback.playHorizontal();
        assertTrue(pool.wasResourcePlayed(R.raw.key) && pool.wasResourcePlayed(R.raw.horizontal));
        // The file name packageName + "_preferences" with mode 0 (MODE_PRIVATE) is the default
        // shared-preferences file, and commit() writes it before the next SoundFeedback is built.
        ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit().putString("sound_solution", "1").commit();
        feedback = new SoundFeedback(ctx);
        pool = shadowOf((SoundPool) ReflectionHelpers.getField(feedback, "soundPool"));
        feedback.playKey();
        feedback.playAddRotor();
        // Under solution "1" the key sound is silent, but the add-rotor sound still plays.
        assertFalse(pool.wasResourcePlayed(R.raw.key));
        assertTrue(pool.wasResourcePlayed(R.raw.add_rotor));
    }

    @Test
    public void earconSettingChangedWhileTheServiceRuns() {
        SuperIMEServiceTest.signApp();
        SoundFeedback feedback = Robolectric.buildService(SuperIMEService.class).create().get().inputViewController.feedbackPlayer;
        // The setting changes after the service has built its player, so the player has to pick up
        // the change without being rebuilt.
        ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", 0).edit().putString("sound_solution", "2").commit();
        feedback.playDoubleClick();
        assertFalse(shadowOf((SoundPool) ReflectionHelpers.getField(feedback, "soundPool")).wasResourcePlayed(R.raw.double_click));
    }

    @Test
    public void wordSpeakerQueuesCandidate() {
        ready();
        WordSpeaker speaker = WordSpeaker.getInstance(ctx);
        speaker.init();
        // An empty string and a null must be ignored without throwing; idling the looper runs
        // anything these calls posted.
        speaker.speakCharacter("");
        speaker.queueCharacter("");
        speaker.speak(null);
        ShadowLooper.idleMainLooper();
        SpeechHelper.speakText(ctx, "正在说的话", TextToSpeech.QUEUE_FLUSH);
        speaker.queueWord("输入法");
        // The queued word is posted to the main looper, so it is spoken only after idling, and
        // then appended behind the speech already playing.
        ShadowLooper.idleMainLooper();
        assertEquals("输入法", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_ADD, tts.getQueueMode());
    }
}
