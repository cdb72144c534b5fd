/*
 * Owns the app's TextToSpeech engine and sends text to it through a QueuedTtsListener: speakText
 * picks what to say, playText applies short replacements and hands text to the queue, and
 * playLongText splits anything over 512 characters. configureEngine chooses the engine package,
 * falling back to com.wellelor.voiceback when the configured one is not installed, and startEngine
 * creates the engine. onInit then applies audio attributes and rate, creates or rebinds the queue
 * and plays pending text. initState tracks startup (0 none, 1 starting, 2 ready, -1 given up), and
 * pitch and rate follow the system TTS defaults through content observers.
 */
package com.wellelor.speech;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.wellelor.keyboard2.BaoyiSettings;
import com.wellelor.speech.config.SymbolPhoneticResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TtsManager implements TextToSpeech.OnInitListener {

    private Context appContext;

    private AccessibilityManager accessibilityManager;

    /**
     * Gives speakable text for symbols; speakText uses it for one- and two-character input of type
     * 1.
     */
    private SymbolPhoneticResolver relatedTextFinder;

    /**
     * Filled by loadReplacements; playText swaps text of at most 2 characters for its mapped
     * value.
     */
    private HashMap<String, String> replacements;

    /**
     * Set by loadData; primaryText below is this data decoded as UTF-8, and each field is null
     * when its stream was null or failed to read.
     */
    private byte[] primaryData;

    private byte[] secondaryData;

    private String primaryText;

    private TextToSpeech tts;

    private boolean observersRegistered = false;
    private ContentResolver resolver;

    /**
     * Shared bundle passed to every speak call; playLongText writes pitch and rate into it as
     * percentages, and they stay for later calls.
     */
    private Bundle params = new Bundle();

    private Handler handler;

    private String enginePackage;

    /**
     * System default pitch divided by 100, set by applyPitch.
     */
    private float pitch;

    /**
     * Mode from the latest speakText call, used for the first piece of each utterance.
     */
    private int queueMode = TextToSpeech.QUEUE_FLUSH;

    private QueuedTtsListener queue;

    /**
     * Failed onInit attempts since the last first launch; above 3 onInit gives up, and from 3 on
     * playText rebuilds with com.wellelor.voiceback.
     */
    private int initRetries = 0;

    private int initState = 0;

    private HashMap<String, String> fieldMap = new HashMap<>();

    private ArrayList<String> pendingList = new ArrayList<>();

    /**
     * Text that could not be spoken while the engine was starting; onInit plays it after a
     * successful start.
     */
    private String pendingText;

    /**
     * True when the chosen package is com.wellelor.voiceback; applyRate then leaves ratioScale
     * out.
     */
    public boolean useDefaultEngine = true;

    /**
     * System default rate divided by 100, so 100 gives 1.0.
     */
    public float speechRate = 1;

    private boolean accessibilityUsage = false;

    /**
     * Playback speed handed to QueuedTtsListener; any value other than 1 on a non-wellelor engine
     * routes audio through Sonic.
     */
    private float speedRatio = 1;

    /**
     * Factor applied to speechRate when setting the engine rate.
     */
    private float ratioScale = 1;

    /**
     * With setupBroadcasts, configureEngine already registers the observers, so the later
     * registerObservers call only reapplies pitch and rate.
     */
    public TtsManager(Context context, boolean setupBroadcasts, boolean accessibilityUsage,
                      float speedRatio, float rate) {
        appContext = context;
        this.accessibilityUsage = accessibilityUsage;
        this.speedRatio = speedRatio;
        this.ratioScale = rate;
        this.resolver = context.getContentResolver();
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        configureEngine(setupBroadcasts);
        relatedTextFinder = new SymbolPhoneticResolver(appContext);
        if (setupBroadcasts)
            registerObservers(context);
    }


    public void stop() {
        if (queue != null)
            queue.stop();
    }

    /**
     * Also unregisters both observers and clears pending text; initState returns to 0.
     */
    public void shutdown() {
        if (tts != null)
            tts.shutdown();
        if (queue != null)
            queue.release();
        initState = 0;
        pendingText = null;
        resolver.unregisterContentObserver(pitchObserver);
        resolver.unregisterContentObserver(rateObserver);
        observersRegistered = false;
    }

    /**
     * With setupBroadcasts, reads the engine from settings, keeps it only if an installed TTS
     * service has that package, and registers observers; without, it uses com.wellelor.voiceback
     * and unregisters them.
     */
    public void configureEngine(boolean setupBroadcasts) {
        String requestedPackage = "com.wellelor.voiceback";
        if (setupBroadcasts) {
            requestedPackage = BaoyiSettings.getTtsEngine(appContext);

            List<String> installed = findTtsServices(appContext.getPackageManager());
            if (installed == null || !installed.contains(requestedPackage)) {
                requestedPackage = "com.wellelor.voiceback";
            }
            registerObservers(appContext);
        } else {
            resolver.unregisterContentObserver(pitchObserver);
            resolver.unregisterContentObserver(rateObserver);
            observersRegistered = false;
        }

        if (requestedPackage != null) {
            enginePackage = requestedPackage;
            useDefaultEngine = enginePackage.equals("com.wellelor.voiceback");
            // The system rate is in percent, so 150 gives speechRate 1.5.
            int rate = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE, 100);
            speechRate = rate / 100.0f;
        } else {
            enginePackage = "com.wellelor.voiceback";
            useDefaultEngine = true;
        }
        startEngine(enginePackage, true);
    }

    /**
     * Only a real change is applied, and only to the engine; the queue's track keeps the usage it
     * was built with.
     */
    public void setAudioUsage(boolean usage) {
        if (usage != accessibilityUsage) {
            accessibilityUsage = usage;
            updateAudioAttributes();
        }
    }

    /**
     * Before the first successful init the ratio is only stored, and onInit hands it to the queue
     * it creates.
     */
    public void setSpeedRatio(float ratio) {
        speedRatio = ratio;
        if (queue != null) {
            queue.setRate(speedRatio);
        }
    }


    /**
     * Returns false only when UTF-8 is unsupported; a failed read leaves its field null and still
     * returns true.
     */
    public boolean loadData(InputStream pinyinStream, InputStream digitStream) {
        try {
            primaryData = readStream(pinyinStream);
            primaryText = primaryData == null ? null : new String(primaryData, "UTF-8");
            secondaryData = readStream(digitStream);
            return true;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pairs the two arrays by index, so valuesArray needs at least as many entries as keysArray; a
     * repeated key keeps its last value.
     */
    public boolean loadReplacements(int keysArray, int valuesArray) {
        if (replacements != null) {
            replacements.clear();
        } else
            replacements = new HashMap<>();
        String[] keys = appContext.getResources().getStringArray(keysArray);
        String[] values = appContext.getResources().getStringArray(valuesArray);

        for (int i = 0; i < keys.length; ++i) {
            replacements.put(keys[i], values[i]);
        }
        return true;
    }

    public void setSpeechRate(float rate) {
        if (tts != null)
            tts.setSpeechRate(rate);
    }

    public void speakText(String text, int type, int mode, boolean forceFlush) {
        queueMode = mode;
        if (text == null)
            return;

        String displayText = text.trim();
        int length = displayText.length();
        if (length <= 0)
            return;


        // type 1: short input, spoken through the related-text lookup
        if (type == 1) {
            // A single character taking more than one byte in the default charset is replaced by
            // its related text when the resolver has one; otherwise it is spoken as is below.
            String relatedText = null;
            int bytes_len = displayText.getBytes().length;
            if (displayText.length() == 1 && bytes_len > 1) {
                relatedText = lookupRelatedText(displayText);
                if (relatedText != null && relatedText.length() > 0) {
                    playText(relatedText);
                    return;
                }
            } else if (displayText.length() == 2) {
                // Each of two characters is looked up separately, with ASCII letters spoken as
                // themselves; a letter followed by a symbol gives the letter plus the symbol's
                // related text.
                String letter1 = displayText.substring(0, 1);
                String letter2 = displayText.substring(1);
                StringBuilder spoken = new StringBuilder();
                relatedText = letter1.matches("[a-zA-Z]") ? null : lookupRelatedText(letter1);

                if (relatedText != null && relatedText.length() > 0) {
                    spoken.append(relatedText);
                } else {
                    spoken.append(letter1);
                }

                relatedText = letter2.matches("[a-zA-Z]") ? null : lookupRelatedText(letter2);
                if (relatedText != null && relatedText.length() > 0) {
                    spoken.append(relatedText);
                } else {
                    spoken.append(letter2);
                }
                playText(spoken.toString());
                return;
            }
            playText(displayText);
        } else {
            playText(displayText);
        }
    }

    public void speak(String text, int type, int mode) {
        speakText(text, type, mode, false);
    }

    @Override
    public void onInit(int status) {
        // Success applies audio usage and rate (system rate times ratioScale), then creates the
        // queue or rebinds the existing one to the new engine.
        if (status == TextToSpeech.SUCCESS) {
            initRetries = 0;
            initState = 2;
            updateAudioAttributes();
            setSpeechRate(speechRate * ratioScale);
            if (queue == null)
                queue = new QueuedTtsListener(appContext, tts, false, speedRatio, accessibilityUsage);
            else
                queue.reinitialize(appContext, tts, false, speedRatio);

            if (pendingText != null) {
                playText(pendingText);
            }
        } else {
            // Failure: more than 3 retries sets initState to -1; otherwise blocks the calling
            // thread for a second and starts the same package again without resetting the retry
            // count.
            if (initRetries > 3)
                initState = -1;
            else {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    //do nothing
                }

                try {
                    ++initRetries;
                    startEngine(enginePackage, false);
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
    }

    private void playText(String text) {
        Log.i("TtsPlayback", "playText");

        // Only texts of at most 2 characters are looked up in replacements.
        if (text.length() <= 2 && replacements != null) {
            String replaced = replacements.get(text);
            if (replaced != null)
                text = replaced;
        }

        int result = TextToSpeech.SUCCESS;
        try {
            // playLongText's return value is not kept; only an exception marks this attempt
            // failed.
            if (text.length() > 512)
                playLongText(text);
            else {
                // When the speed is scaled and the engine is not a wellelor one, any accessibility
                // feedback in progress is interrupted first so the two do not overlap.
                if (speedRatio != 1 && !isWellelorEngine()) {
                    accessibilityManager.interrupt();
                }
                String utteranceId = String.valueOf(System.currentTimeMillis());
                // Throws if queue is still null before the first successful init; the text is then
                // kept pending for onInit.
                result = queue.speak(text, queueMode, params, utteranceId);
            }

        } catch (Exception e) {
            result = TextToSpeech.ERROR;
        }

        // Success clears pending text; a failure while initState is 1 keeps the text for onInit
        // instead of restarting the engine.
        if (result == TextToSpeech.SUCCESS) {
            pendingText = null;
            return;
        } else if (initState == 1) {
            pendingText = text;
            return;
        }


        // Otherwise waits half a second and rebuilds the engine: the chosen package while fewer
        // than 3 retries have run and it is still installed, else com.wellelor.voiceback.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (tts != null)
            tts.shutdown();
        tts = null;
        try {
            if (initRetries < 3 && isEngineInstalled(appContext, enginePackage))
                tts = new TextToSpeech(appContext, this, enginePackage);
            else
                tts = new TextToSpeech(appContext, this, "com.wellelor.voiceback");
        } catch (Exception e) {
            //do nothing
        }
    }

    private int playLongText(String text) {
        int result;
        // Scaled speed on a non-wellelor engine sends the whole text at once, because
        // QueuedTtsListener splits it itself.
        if (speedRatio != 1 && !isWellelorEngine()) {
            accessibilityManager.interrupt();
            // Pitch and rate are stored as percentages, so pitch 1.2 becomes 120.
            params.putInt("pitch", (int) (pitch * 100));
            params.putInt("rate", (int)(speechRate * 100));
            String utteranceId = String.valueOf(System.currentTimeMillis());
            result = queue.speak(text, queueMode, params, utteranceId);
        } else {
            // Otherwise cuts the text at the last space in each window of about 512 characters and
            // speaks the pieces in order, the first with queueMode and the rest with QUEUE_ADD.
            int mark, bound = 512;
            int tail = 0, totalLength = text.length();

            ArrayList<CharSequence> segments = new ArrayList<>();
            while (true) {
                if (tail >= totalLength)
                    break;
                // Searching from tail + 1 keeps each piece non-empty; with no space a
                // 1000-character text yields [0,511) and [511,1000), and a space at 300 gives
                // [0,300) with the next piece starting at that space.
                mark = TextUtils.lastIndexOf(text, ' ', tail + 1, tail + bound - 1);
                if (mark < 0) {
                    mark = Math.min(tail + bound -1, totalLength);
                    segments.add(TextUtils.substring(text, tail, mark));
                    tail = mark;
                } else {
                    segments.add(TextUtils.substring(text, tail, mark));
                    tail = mark;
                }
            }

            params.putInt("pitch", (int) (pitch * 100));
            params.putInt("rate", (int)(speechRate * 100));
            result = TextToSpeech.SUCCESS;
            // The returned result is that of the last piece.
            for (int index = 0; index < segments.size(); ++index) {
                String utteranceId = String.valueOf(System.currentTimeMillis());
                if (index == 0)
                    result = queue.speak(segments.get(index), queueMode, params, utteranceId);
                else
                    result = queue.speak(segments.get(index), TextToSpeech.QUEUE_ADD,
                            params, utteranceId);
            }
        }
        return result;
    }

    /**
     * Asks the resolver in mode 1 and returns null when it finds nothing; the log records only
     * whether a match was found.
     */
    private String lookupRelatedText(String text) {
        CharSequence relatedText = relatedTextFinder.speakableText(1, text);
        if (relatedText != null) {
            Log.i("RelatedText", "found -");
            return relatedText.toString();
        } else {
            Log.i("RelatedText", "null -");
            return null;
        }
    }

    /**
     * Reads to the end in 1 KB steps into a buffer that starts at 48 KB and grows; a null stream
     * or an IOException gives null.
     */
    private byte[] readStream(InputStream stream) {
        if (stream == null)
            return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream(48 * 1024);
        try {
            byte data[] = new byte[1024];
            int count = stream.read(data);
            while (count != -1) {
                bos.write(data, 0, count);
                count = stream.read(data);
            }


            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Shuts down any existing engine, sets initState to 1 and creates a new engine whose onInit
     * arrives later on this object; a first launch resets the retry count.
     */
    private void startEngine(String packageName, boolean firstLaunch) {
        if (firstLaunch)
            initRetries = 0;
        if (tts != null) {
            try {
                tts.shutdown();
            } catch (Exception e) {
                //do nothing
            }
        }
        initState = 1;
        tts = new TextToSpeech(appContext, this, packageName);
    }


    /**
     * Tests the configured package, whereas QueuedTtsListener tests the engine actually bound.
     */
    private boolean isWellelorEngine() {
        return enginePackage != null && enginePackage.startsWith("com.wellelor.");
    }


    /**
     * Package names of every service answering the TTS service intent, one entry per service.
     */
    private List<String> findTtsServices(PackageManager manager) {
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        List<ResolveInfo> services = manager.queryIntentServices(intent,
                PackageManager.GET_SERVICES);
        List<String> applicationNames = new ArrayList<>();
        for (ResolveInfo info : services) {
            ServiceInfo serviceInfo = info.serviceInfo;
            ApplicationInfo appInfo = serviceInfo.applicationInfo;
            String pkgName = serviceInfo.packageName;
            boolean system = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
            applicationNames.add(serviceInfo.packageName);
        }
        return applicationNames;
    }


    /**
     * True when engine has at least one service for the TTS intent under MATCH_DEFAULT_ONLY.
     */
    private static boolean isEngineInstalled(Context ctx, String engine) {
        if (engine == null) return false;
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)
                .setPackage(engine);
        List<ResolveInfo> infos = ctx.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return infos != null && !infos.isEmpty();
    }


    private void updateAudioAttributes() {
        // Before O nothing is set; from O the engine gets accessibility usage or unknown usage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        int type = AudioAttributes.USAGE_UNKNOWN;
        if (accessibilityUsage) {
            type = AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY;
        }
        if (tts != null) {
            tts.setAudioAttributes(new AudioAttributes.Builder().setUsage(type).build());
        }
    }

    /**
     * Registers both observers once; every call reapplies the current system pitch and rate.
     */
    private void registerObservers(Context context) {
        if (!observersRegistered) {
            final Uri pitchUri = Settings.Secure.getUriFor(Settings.Secure.TTS_DEFAULT_PITCH);
            final Uri rateUri = Settings.Secure.getUriFor(Settings.Secure.TTS_DEFAULT_RATE);
            resolver.registerContentObserver(pitchUri, false, pitchObserver);
            resolver.registerContentObserver(rateUri, false, rateObserver);
            observersRegistered = true;
        }

        applyPitch();
        applyRate();
    }

    /**
     * Reapplies pitch when the system default pitch setting changes.
     */
    private final ContentObserver pitchObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            TtsManager.this.applyPitch();
        }
    };

    private final ContentObserver rateObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            TtsManager.this.applyRate();
        }
    };

    /**
     * Default 100 gives pitch 1.0; the engine gets it when one exists, and playLongText writes it
     * into params on its next call.
     */
    private void applyPitch() {
        pitch = Settings.Secure.getInt(resolver, Settings.Secure.TTS_DEFAULT_PITCH, 100) / 100f;

        TextToSpeech engine = this.tts;
        if (engine != null) {
            engine.setPitch(pitch);
        }
    }

    /**
     * The default engine gets the system rate as is; others get it times ratioScale, so 150 with
     * scale 1.2 gives 1.8.
     */
    private void applyRate() {
        speechRate = Settings.Secure.getInt(resolver, Settings.Secure.TTS_DEFAULT_RATE, 100) / 100f;

        TextToSpeech engine = this.tts;
        if (engine != null) {
            if (useDefaultEngine)
                engine.setSpeechRate(speechRate);
            else
                engine.setSpeechRate(speechRate * ratioScale);
        }
    }

    /**
     * Applies the scale immediately for every engine, including the default one, which applyRate
     * leaves unscaled.
     */
    public void setRatioScale(float scale) {
        this.ratioScale = scale;
        setSpeechRate(speechRate * ratioScale);
    }
}
