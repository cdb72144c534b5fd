/*
 * Plain holder of seven public int fields that callers read and write directly, each starting at
 * zero.
 */
package com.sohu.inputmethod.core;

public class Counters {
    public int dictCount = 0;

    public int candidateCount = 0;

    public int bufferSize = 0;

    public int startIndex = 0;

    public int goodCount = 0;

    public int errorCount = 0;

    public int flags;
}
