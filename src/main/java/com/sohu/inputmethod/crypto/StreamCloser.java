package com.sohu.inputmethod.crypto;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream in a finally block: a null stream is skipped and a failure to close is swallowed.
 */
public class StreamCloser {

    /**
     * A failure to close is dropped so that it never replaces the exception that left the try
     * block.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
