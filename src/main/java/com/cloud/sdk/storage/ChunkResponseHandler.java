/*
 * Handles the reply to one uploaded chunk and decides what the owning ChunkUploader does next. An
 * aborted upload finishes as cancelled. A 701 code restarts at the start of the current block.
 * Other errors either resend the same offset with attempt + 1, possibly to the fallback host, or
 * finish with the error. A successful reply stores the block's ctx and reports progress before the
 * next chunk is sent. Each request creates a new handler that carries offset, attempt, host and
 * length, so nothing is shared between handlers except the owner's fields.
 */
package com.cloud.sdk.storage;

import com.cloud.sdk.http.Response;
import com.cloud.sdk.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ChunkResponseHandler implements ResponseCallback {
    final ChunkUploader owner;
    
    /**
     * Byte offset of this chunk within the whole upload. It is divided by BLOCK_SIZE to find the
     * block index.
     */
    final int offset;
    /**
     * Retry count for this chunk. It is compared with config.maxAttempts.
     */
    final int attempt;
    final String host;
    final int length;
    
    ChunkResponseHandler(ChunkUploader d, int offset, int attempt, String host, int length) {
        this.owner = d;
        this.offset = offset;
        this.attempt = attempt;
        this.host = host;
        this.length = length;
    }
    
    @Override
    public void onResponse(Response resp, JSONObject json) {
        String ctx = null;
        if (!resp.isSuccess()) {
            // The abort check runs before the status code is looked at, so any error after an
            // abort becomes Response.cancelled().
            if (this.owner.isAborted()) {
                resp = Response.cancelled();
                this.owner.finish(resp);
            } else if (resp.code == 701) {
                // restart from the beginning of the current 4 MB block
                ChunkUploader.requestChunk(owner, (this.offset / ChunkUploader.BLOCK_SIZE) * ChunkUploader.BLOCK_SIZE, attempt, host);
            } else {
                // Sets the owner's failed flag. The next condition calls isFatalError again and
                // then decides whether to resend.
                if (ChunkUploader.isFatalError(owner, resp)) {
                    this.owner.failed = true;
                }
                
                // Resends when the error is fatal, or when attempts remain and the response
                // reports that it can be retried. Otherwise the upload ends with this error.
                if (ChunkUploader.isFatalError(this.owner, resp) ||
                		(this.attempt < this.owner.config.maxAttempts &&
						resp.canRetry())) {
                	String newHost = host;
                	// A resend switches to config.fallbackHost only when the response asks for it.
                	// Otherwise it keeps the current host.
                	if (resp.shouldUseFallbackHost()) {
                		newHost = this.owner.config.fallbackHost;
                	}
                	
                	ChunkUploader.requestChunk(this.owner, this.offset, this.attempt + 1, newHost);
                }else{
                	this.owner.finish(resp);
                }
            }
        } else if (null == json) {
            // A successful status with no JSON body is treated as a failed chunk and resent at the
            // same offset with one more attempt.
            ChunkUploader.requestChunk(this.owner, this.offset, this.attempt + 1, this.host);
        } else {
            // If the JSON lacks "ctx" or "crc32", the exception is only printed. ctx then stays
            // null, or crc stays 0, and the check below resends the chunk.
            long crc = 0L;
            try {
                ctx = json.getString("ctx");
                crc = json.getLong("crc32");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A missing ctx, or a crc32 that differs from owner.expectedCrc, resends the same
            // chunk with attempt + 1 rather than storing it.
            if (null == ctx || crc != this.owner.expectedCrc) {
            	ChunkUploader.requestChunk(this.owner, this.offset, this.attempt + 1, this.host);
            	return;
            }
            
            // Integer division gives the block index. For example, an offset of 2.5 blocks stores
            // into slot 2, and each new chunk of the same block overwrites that slot's ctx.
            this.owner.chunkContexts[this.offset / ChunkUploader.BLOCK_SIZE] = ctx;
            // Progress is reported as the end byte of this chunk, offset + length.
            this.owner.reportProgress(this.offset + this.length);
            // 开始请求下一个数据片段
            ChunkUploader.requestChunk(this.owner, this.offset + this.length, this.attempt, this.host);
        }
    }
}
