package com.solrivex.sciwheel.util;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Streams a PDF InputStream as a request body and reports the percentage written.
 */
public class ProgressRequestBody extends RequestBody {
  private static final MediaType MEDIA_TYPE_PDF = MediaType.parse("application/pdf; charset=utf-8");

  private final InputStream mInputStream;
  private final Listener mListener;
  private int mContentLength;
  private CountingSink mCountingSink;

  protected final class CountingSink extends ForwardingSink {
    private long bytesWritten = 0;

    public CountingSink(Sink delegate) {
      super(delegate);
    }

    /**
     * Counts bytes as they pass from the buffered sink to the real sink.
     */
    @Override public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);

      bytesWritten += byteCount;

      // Example: 512 of 2048 bytes written gives (int)(512 * 100.0 / 2048) = 25.
      // With no estimate, progress is reported as 100, which shows as processing.
      mListener.onProgress(mContentLength > 0
          ? (int)(bytesWritten * 100.0f / mContentLength) : 100);
    }
  }

  public ProgressRequestBody(final InputStream in, final Listener listener) {
    mInputStream = in;
    try {
      // The estimate is read once, before any bytes are consumed, and only serves as the divisor
      // for progress: a content provider's stream may report zero or part of its length.
      mContentLength = in.available();
    } catch (IOException e) {
      e.printStackTrace();
      mContentLength = 0;
    }
    mListener = listener;
  }

  public MediaType contentType() {
    return MEDIA_TYPE_PDF;
  }

  public long contentLength() {
    // The length is unknown, so the body is sent chunked.
    return -1;
  }

  public void writeTo(BufferedSink sink) throws IOException {
    // A new counting sink per call restarts the byte count at zero for each write.
    BufferedSink bufferedSink = Okio.buffer(mCountingSink = new CountingSink(sink));
    Source source = null;
    try {
      source = Okio.source(mInputStream);
      bufferedSink.writeAll(source);
    } finally {
      // Flushing before close pushes the last buffered bytes through the counting sink, so the
      // final progress is reported.
      bufferedSink.flush();
      Util.closeQuietly(source);
    }
  }
}
