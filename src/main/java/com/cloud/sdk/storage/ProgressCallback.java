/*
 * ChunkUploader.reportProgress calls this with the fraction of the file already sent.
 */
package com.cloud.sdk.storage;

/**
 * Told, after each chunk the storage has taken, how much of the file is up: percent runs from
 * 0.0 to 1.0.
 */
public interface ProgressCallback {
    void progress(String key, double percent);
}
