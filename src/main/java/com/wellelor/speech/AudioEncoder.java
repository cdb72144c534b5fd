package com.wellelor.speech;

import sonic.Sonic;

/**
 * Time-stretches 16-bit PCM for QueuedTtsListener: a thin adapter over Sonic (Debian's
 * libsonic-java), which changes the speed without changing the pitch.
 */
public class AudioEncoder {

    private final Sonic sonic;

    public AudioEncoder(int sampleRate, int channels) {
        sonic = new Sonic(sampleRate, channels);
    }

    public void setSpeed(float speed) {
        sonic.setSpeed(speed);
    }

    public void writeBytes(byte[] audio, int length) {
        sonic.writeBytesToStream(audio, length);
    }

    /** Returns the number of bytes read, 0 when no processed audio is waiting. */
    public int readBytes(byte[] buffer, int length) {
        return sonic.readBytesFromStream(buffer, length);
    }
}
