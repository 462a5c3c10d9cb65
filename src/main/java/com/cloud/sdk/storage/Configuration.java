/*
 * Immutable upload settings, built through Builder. Builder checks the chunk size when it is set
 * and the host at build time. The constructor fixes maxAttempts at 5 and uses the primary host
 * when no backup is set, so a retry that "switches" hosts then goes to the same host again.
 */
package com.cloud.sdk.storage;

/**
 * What every upload of an Uploader shares: the storage host (a URL ending in "/"), the chunk
 * size in bytes, how many requests an upload may send before it gives up on failures, and the
 * backup host that network and server failures switch to (the host itself unless set).
 */
public final class Configuration {
    public final String host;
    public final int chunkSize;
    public final int maxAttempts;
    public final String fallbackHost;

    private Configuration(Builder b) {
        this.host = b.host;
        this.chunkSize = b.chunkSize;
        this.maxAttempts = 5;
        this.fallbackHost = b.fallbackHost != null ? b.fallbackHost : b.host;
    }

    /** Builds a Configuration; the host must be set, the chunk size defaults to 256 KB. */
    public static final class Builder {
        private String host;
        private String fallbackHost;
        /**
         * 262144 bytes, so by default each 4 MB block takes 16 chunks.
         */
        private int chunkSize = 256 * 1024;

        public Builder chunkSize(int bytes) {
            if (bytes <= 0) {
                throw new IllegalArgumentException("chunk size must be positive: " + bytes);
            }
            this.chunkSize = bytes;
            return this;
        }

        public Builder host(String url) {
            this.host = url;
            return this;
        }

        public Builder fallbackHost(String url) {
            this.fallbackHost = url;
            return this;
        }

        public Configuration build() {
            // Only whether a host was set is checked here, not the form of the URL.
            if (host == null) {
                throw new IllegalStateException("no storage host");
            }
            return new Configuration(this);
        }
    }
}
