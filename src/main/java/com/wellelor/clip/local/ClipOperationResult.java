package com.wellelor.clip.local;

/**
 * The outcome of a change to the local clip store, handed to ImageCache.ImageLoadListener.
 */
public class ClipOperationResult {
}
