/*
 * Wraps a TextToSpeech engine so speech can play at a changed speed. When Sonic is in use, speak
 * splits text into pieces of at most 96 characters and synthesizes them to a temporary file one at
 * a time, and the engine's audio callbacks stream each chunk through Sonic into an AudioTrack. The
 * listener registers itself on the engine, so onDone and onError send the next queued segment
 * until none is left, then report the request once under the base utterance id. The synthesizing
 * flag, segment queue, temporary file list, track and Sonic instance are shared between speak,
 * stop and the callbacks. reinitialize calls release before rebinding to a new engine.
 */
package com.wellelor.speech;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;

import sonic.Sonic;

/**
 * Plays speech at a changed rate by synthesizing to a file, feeding each audio chunk through
 * Sonic and writing the result to its own AudioTrack. Engines named com.wellelor.*, and a
 * rate of 1, pass straight to TextToSpeech.speak.
 */
public class QueuedTtsListener extends UtteranceProgressListener {

    /**
     * Absolute path of the temptts folder set by prepareCacheDir; speak names each output file in
     * it after the current time in milliseconds.
     */
    private String cacheDir;

    /**
     * When true, release shuts the engine down and clears this flag; the constructor and
     * reinitialize take it from their argument.
     */
    private boolean useCustomPath = false;

    private TextToSpeech tts;

    /**
     * Set by onBeginSynthesis on the Sonic path and cleared when a request ends or is flushed;
     * while set, speak only queues new segments, and onAudioAvailable writes audio only while it
     * is set.
     */
    private boolean synthesizing = false;

    /**
     * Segments still waiting after the one in progress; speak fills it and onDone and onError take
     * from its head.
     */
    private LinkedList<Segment> segmentQueue = new LinkedList<>();
    /**
     * Output files created by speak, oldest first; deleteFirstTempFile removes and deletes the
     * head.
     */
    private LinkedList<File> tempFiles = new LinkedList<>();
    /**
     * True when the bound engine's package starts with com.wellelor.; such engines never use
     * Sonic.
     */
    private boolean isWellelor;
    private float rate;
    private boolean accessibilityUsage;

    private AudioTrack audioTrack;

    /** The engine's output rate, told by onBeginSynthesis; the track and Sonic use it. */
    private int sampleRate = 16000;

    private Sonic sonic;

    /**
     * Receives the forwarded progress callbacks when not null.
     */
    private UtteranceProgressListener delegate;

    /**
     * Id from the latest speak call; segment ids contain it, which lets onDone and
     * onAudioAvailable ignore callbacks from earlier requests.
     */
    private String baseUtteranceId;

    /**
     * Copy of the caller's bundle, reused by onDone and onError when they send the next segment.
     */
    private Bundle params;

    /**
     * Registers this object as the engine's progress listener before building the output, so the
     * track and Sonic exist before any callback needs them when the rate calls for Sonic.
     */
    public QueuedTtsListener(Context context, TextToSpeech tts, boolean customPath, float rate, boolean accessibilityUsage) {
        this.tts = tts;
        useCustomPath = customPath;
        isWellelor = isWellelorEngine(tts);
        this.rate = rate;
        this.accessibilityUsage = accessibilityUsage;
        this.tts.setOnUtteranceProgressListener(this);
        prepareCacheDir(context);
        initOutput();
    }

    /**
     * Frees the old track first (and the old engine if useCustomPath was set), then rebinds
     * everything except accessibilityUsage, which keeps the constructor's value.
     */
    public void reinitialize(Context context, TextToSpeech tts, boolean customPath, float rate) {
        release();
        this.tts = tts;
        useCustomPath = customPath;
        isWellelor = isWellelorEngine(tts);
        this.rate = rate;
        this.tts.setOnUtteranceProgressListener(this);
        prepareCacheDir(context);
        initOutput();
    }

    /**
     * Returns the engine's result for the first synthesis call, SUCCESS when the text was only
     * queued or empty, and ERROR if anything throws.
     */
    public int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        baseUtteranceId = utteranceId;

        // Rate 1 or a com.wellelor engine: speak directly, with no queue and no temporary file.
        if (!usesSonic())
            return tts.speak(text, queueMode, params, utteranceId);

        try {
            // Any mode other than QUEUE_ADD drops pending segments and clears synthesizing, so the
            // first new segment is sent at once below.
            if (queueMode != TextToSpeech.QUEUE_ADD) {
                synthesizing = false;
                segmentQueue.clear();
            }
            // Empty text reports done straight away without touching the engine.
            if (TextUtils.isEmpty(text)) {
                if (delegate != null)
                    delegate.onDone(utteranceId);
                return TextToSpeech.SUCCESS;
            }

            // One file per request is appended to tempFiles; later segments sent from onDone and
            // onError go to whichever file is at the head of that list.
            File output = new File(cacheDir, String.valueOf(System.currentTimeMillis()));
            tempFiles.add(output);
            // Texts of up to 16 characters are synthesized whole under the caller's id, leaving
            // the segment queue and stored params untouched.
            if (text.length() <= 16) {
                return tts.synthesizeToFile(text, params, output, utteranceId);
            }

            // Splits on newline, space, ASCII comma and exclamation mark, and full-width comma,
            // full stop, question and exclamation marks; the separators are dropped.
            String[] blocks = text.toString().split("[\n，。？！!, ]");
            for (int i = 0; i < blocks.length; ++i) {
                String block = blocks[i];
                // Each block is cut into pieces of at most 96 characters: a 200-character block
                // yields [0,96), [96,192) and [192,200), stopping when end reaches 288; an empty
                // block adds nothing.
                int start = 0, end = 96;
                while (true) {
                    int tail = Math.min(block.length(), end);
                    String current = block.substring(start, tail);
                    Segment segment = new Segment();

                    if (current.length() > 0) {
                        segment.text = current;
                        // Pieces of the first block keep the caller's id; pieces of block i get
                        // seg_ plus i, an underscore and that id, and all pieces of one block
                        // share one id.
                        if (i == 0)
                            segment.utteranceId = baseUtteranceId;
                        else
                            segment.utteranceId = String.format("%s%d_%s", "seg_", i, baseUtteranceId);
                        segmentQueue.add(segment);
                    }

                    if (end >= block.length())
                        break;

                    start = end;
                    end += 96;
                }
            }
            // Copies the caller's bundle for onDone and onError; deepCopy exists only from O on,
            // earlier versions take the Bundle constructor's copy.
            if (params == null) {
                this.params = new Bundle();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.params = params.deepCopy();
            } else {
                this.params = new Bundle(params);
            }

            // Starts the first segment only when no synthesis is running; otherwise the new
            // segments wait for onDone. If every block was empty, removeFirst throws and ERROR is
            // returned.
            if (!synthesizing) {
                Segment segment = segmentQueue.removeFirst();
                return tts.synthesizeToFile(segment.text, params, output, segment.utteranceId);
            }

            return TextToSpeech.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return TextToSpeech.ERROR;
        }
    }

    /**
     * Clears the flag and queue so a late onDone or onError finds nothing to continue, then stops
     * the engine and the track.
     */
    public void stop() {
        synthesizing = false;
        tts.stop();
        segmentQueue.clear();
        if (audioTrack != null)
            audioTrack.stop();
    }


    /**
     * The track is released and Sonic dropped in every case, so setRate or initOutput must build
     * them again before the Sonic path can play.
     */
    public void release() {
        if (useCustomPath) {
            if (tts != null) {
                tts.shutdown();
                tts = null;
                useCustomPath = false;
            }
        }

        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        sonic = null;
    }

    public void setRate(float newSpeechRate) {
        // The rate is the playback speed handed to Sonic; crossing 1 switches between direct
        // speech and the Sonic path.
        if (newSpeechRate != rate) {
            rate = newSpeechRate;
            // Staying on or entering the Sonic path keeps any existing track but always builds a
            // fresh Sonic at the new speed; leaving it frees both.
            if (usesSonic()) {
                if (audioTrack == null)
                    audioTrack = createAudioTrack();
                sonic = createSonic(rate);
            } else {
                sonic = null;
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }


    /**
     * Checked on each callback, so a rate change in the middle of a request switches how the
     * remaining callbacks behave.
     */
    private boolean usesSonic() {
        return rate != 1f && !isWellelor;
    }

    /**
     * Reads the engine package through TtsEngineHelper; a null result counts as not a com.wellelor
     * engine.
     */
    private boolean isWellelorEngine(TextToSpeech engine) {
        String engineName = TtsEngineHelper.getCurrentEngine(engine);
        return engineName != null && engineName.startsWith("com.wellelor.");
    }

    /**
     * One piece of text with the utterance id it is synthesized under.
     */
    private class Segment {
        public String utteranceId;
        public String text;
    }

    @Override
    public void onStart(String utteranceId) {
        // Segment ids are hidden, so the delegate sees starts only under the caller's id.
        if (utteranceId != null && utteranceId.startsWith("seg_"))
            return;
        if (delegate != null)
            delegate.onStart(utteranceId);
    }

    @Override
    public void onDone(String utteranceId) {
        if (usesSonic() == false) {
            if (delegate != null)
                delegate.onDone(utteranceId);
        } else {
            // Ids that do not contain the latest base id belong to an earlier request and are
            // ignored.
            if (utteranceId.contains(baseUtteranceId) == false)
                return;
            // A waiting segment is sent with QUEUE_ADD and its own id into the file at the head of
            // tempFiles, and removed from the queue only after the call returns.
            Segment segment = segmentQueue.peek();

            if (segment != null) {
                params.putInt("queue_type", TextToSpeech.QUEUE_ADD);
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, segment.utteranceId);
                tts.synthesizeToFile(segment.text, params, tempFiles.peek(), segment.utteranceId);
                segmentQueue.removeFirst();
            } else {
                if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
                    audioTrack.stop();
                if (delegate != null)
                    delegate.onDone(baseUtteranceId);
                // The whole request is done, so a later QUEUE_ADD request starts at once.
                synthesizing = false;
                // Removes and deletes the oldest temporary file.
                deleteFirstTempFile();
            }
        }
    }

    @Override
    public void onError(String utteranceId) {
        if (usesSonic()) {
            Segment segment = segmentQueue.peek();

            // On the Sonic path, an error in one segment moves on to the next instead of being
            // reported.
            if (segment != null) {
                params.putInt("queue_type", TextToSpeech.QUEUE_ADD);
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, segment.utteranceId);
                tts.synthesizeToFile(segment.text, params, tempFiles.peek(), segment.utteranceId);
                segmentQueue.removeFirst();
                return;
            }
            // The whole request has ended, so a later QUEUE_ADD request starts at once.
            synthesizing = false;
        }
        // Off the Sonic path, or once no segment is left, the error goes on under the id it
        // arrived with and the oldest temporary file is deleted.
        if (delegate != null)
            delegate.onError(utteranceId);
        deleteFirstTempFile();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        super.onStop(utteranceId, interrupted);
        if (usesSonic() == false) {
            if (delegate != null)
                delegate.onStop(utteranceId, interrupted);
        } else {
            // On the Sonic path a playing track is halted and the delegate is told under the base
            // id, not the segment's.
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                audioTrack.stop();
            if (delegate != null)
                delegate.onStop(baseUtteranceId, interrupted);
            deleteFirstTempFile();
        }
    }

    @TargetApi(24)
    @Override
    public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
        super.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
        if (usesSonic()) {
            synthesizing = true;
            // A new engine output rate rebuilds the track and Sonic for it; for example a first
            // 22050 Hz callback replaces the 16000 Hz defaults.
            if (sampleRateInHz != sampleRate) {
                sampleRate = sampleRateInHz;
                if (audioTrack != null)
                    audioTrack.release();
                audioTrack = createAudioTrack();
                sonic = createSonic(rate);
            }
            // No track when createAudioTrack failed.
            if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED)
                return;
            // A track left stopped by stop or an earlier request is started again here at the
            // start of each segment's synthesis.
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
                audioTrack.play();
        }
        // Forwarded for every id except segment ids, on either path.
        if (delegate != null && utteranceId.startsWith("seg_") == false)
            delegate.onBeginSynthesis(utteranceId, sampleRateInHz, audioFormat, channelCount);
    }

    @TargetApi(24)
    @Override
    public void onAudioAvailable(String utteranceId, byte[] audio) {
        super.onAudioAvailable(utteranceId, audio);
        if (delegate != null && utteranceId.startsWith("seg_") == false)
            delegate.onAudioAvailable(utteranceId, audio);
        // Audio goes through Sonic only on the Sonic path, after onBeginSynthesis set synthesizing
        // and only for the current request; an exception in one chunk is printed and the next
        // chunk still plays.
        if (usesSonic() && synthesizing) {
            if (utteranceId.contains(baseUtteranceId) == false)
                return;
            try {
                writeStretched(audioTrack, audio);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the track, and Sonic if missing, only when the Sonic path is active; otherwise
     * setRate builds them when the rate moves away from 1.
     */
    private void initOutput() {
        if (usesSonic()) {
            audioTrack = createAudioTrack();
            if (sonic == null)
                sonic = createSonic(rate);
        }
    }

    /**
     * Returns a streaming track, or null when it cannot initialize.
     */
    private AudioTrack createAudioTrack() {
        // Mono 16-bit at the engine's sample rate.
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
        // At least 1024 bytes, more when the platform minimum for this sample rate is larger.
        int bufferSize = Math.max(1024, minBufferSize);

        AudioTrack audioTrack;
        // From M the builder sets accessibility or media usage with speech content; earlier
        // versions play on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioTrack.Builder builder = new AudioTrack.Builder();
            AudioAttributes.Builder attrb = new AudioAttributes.Builder();
            attrb.setUsage((accessibilityUsage == true)
                    ? AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY : AudioAttributes.USAGE_MEDIA);
            attrb.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
            builder.setAudioAttributes(attrb.build());

            AudioFormat.Builder fmtBuilder = new AudioFormat.Builder();
            fmtBuilder.setEncoding(encoding).setSampleRate(sampleRate).setChannelMask(channelConfig);

            builder.setAudioFormat(fmtBuilder.build());
            builder.setBufferSizeInBytes(bufferSize);
            builder.setTransferMode(AudioTrack.MODE_STREAM);
            audioTrack = builder.build();
        } else {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    encoding, bufferSize, AudioTrack.MODE_STREAM);
        }

        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audioTrack.setVolume(1f);
        else
            audioTrack.setStereoVolume(1f, 1f);
        return audioTrack;
    }

    /**
     * Mono Sonic at the current sample rate; speed 1.5 plays 1.5 times as fast, 0.8 slower.
     */
    private Sonic createSonic(float rate) {
        Sonic sonic = new Sonic(sampleRate, 1);
        sonic.setSpeed(rate);
        return sonic;
    }

    /**
     * Pushes one chunk of 16-bit PCM from the engine into Sonic and writes whatever Sonic produces
     * to the track.
     */
    private void writeStretched(AudioTrack track, byte[] audio) {
        // Twice the input length gives Sonic room for output larger than its input, as when
        // the rate is below 1.
        int bufferSize = audio.length * 2;
        byte[] buffer = new byte[bufferSize];
        sonic.writeBytesToStream(audio, audio.length);
        int read;
        // Drains every processed byte from Sonic before the next chunk arrives.
        do {
            read = sonic.readBytesFromStream(buffer, buffer.length);
            if (read > 0)
                track.write(buffer, 0, read);
        } while (read > 0);
    }

    /**
     * Removes the oldest entry from tempFiles and deletes its file; an empty list throws inside
     * and is ignored.
     */
    private void deleteFirstTempFile() {
        if (tempFiles != null) {
            try {
                tempFiles.removeFirst().delete();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * From N the folder lives in device-protected storage, which is readable before the user
     * unlocks the device.
     */
    private void prepareCacheDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = ContextCompat.createDeviceProtectedStorageContext(context);
        }
        File cacheFile = new File(context.getCacheDir(), "temptts");
        if (cacheFile.exists() == false)
            cacheFile.mkdir();
        cacheDir = cacheFile.getAbsolutePath();
    }
}
