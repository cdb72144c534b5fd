package com.wellelor.clip.local;

/**
 * The outcome of a change to the local clip store, handed to ClipStoreChange.ResultListener.
 */
public class ClipOperationResult {
}
