/*
 * Holds the two per-upload hooks that ChunkUploader reads, progress and cancellation, in
 * package-private fields; the other constructor arguments are dropped. Uploader builds an all-null
 * instance when the caller passes none.
 */
package com.cloud.sdk.storage;

import android.os.CancellationSignal;

import java.util.Map;

/**
 * Per-upload options: who hears the progress and what can abort the upload (either may be null).
 * params, mimeType and checkCrc are accepted for the callers' sake only: the chunk protocol has no
 * place for params or a MIME type, and every chunk's CRC32 is checked anyway.
 */
public final class UploadOptions {
    final ProgressCallback progress;
    final CancellationSignal cancellation;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
            ProgressCallback progress, CancellationSignal cancellation) {
        this.progress = progress;
        this.cancellation = cancellation;
    }
}
