// Stand-in for ExoPlayer's RTMP extension (not served): a DataSource reading an rtmp:// stream through io.antmedia's RtmpClient.
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import io.antmedia.rtmp_client.RtmpClient;
import java.io.IOException;

public final class RtmpDataSource extends BaseDataSource {

    public static final class Factory implements DataSource.Factory {
        @Override
        public RtmpDataSource createDataSource() {
            return new RtmpDataSource();
        }
    }

    @Nullable private RtmpClient rtmpClient;
    @Nullable private Uri uri;

    public RtmpDataSource() {
        super(/* isNetwork= */ true);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        transferInitializing(dataSpec);
        rtmpClient = new RtmpClient();
        rtmpClient.open(dataSpec.uri.toString(), false);
        uri = dataSpec.uri;
        transferStarted(dataSpec);
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int bytesRead = rtmpClient.read(buffer, offset, length);
        if (bytesRead == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        bytesTransferred(bytesRead);
        return bytesRead;
    }

    @Override
    public void close() {
        if (uri != null) {
            uri = null;
            transferEnded();
        }
        if (rtmpClient != null) {
            rtmpClient.close();
            rtmpClient = null;
        }
    }

    @Override
    @Nullable
    public Uri getUri() {
        return uri;
    }
}
