/*
 * Reports upload progress for a multipart body by wrapping the stream that writeTo receives. Each
 * write passes a running byte total to the listener on the writing thread. The total counts
 * boundaries and part headers as well as file data.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {
    private final ProgressListener listener;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new ProgressOutputStream(outstream, this.listener));
    }

    public static class ProgressOutputStream extends FilterOutputStream {
        private long bytesWritten;
        private final ProgressListener listener;

        /**
         * The count starts at zero for each wrapped stream, so each writeTo call reports from zero
         * again.
         */
        public ProgressOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0L;
        }

        @Override // java.io.FilterOutputStream, java.io.OutputStream
        public void write(int oneByte) throws IOException {
            this.out.write(oneByte);
            this.bytesWritten++;
            this.listener.onProgress(this.bytesWritten);
        }

        /**
         * Forwards the whole chunk in one call and reports once per chunk; without this override,
         * FilterOutputStream would send the chunk byte by byte through write(int).
         */
        @Override // java.io.FilterOutputStream, java.io.OutputStream
        public void write(byte[] buffer, int offset, int length) throws IOException {
            this.out.write(buffer, offset, length);
            this.bytesWritten += length;
            this.listener.onProgress(this.bytesWritten);
        }
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
