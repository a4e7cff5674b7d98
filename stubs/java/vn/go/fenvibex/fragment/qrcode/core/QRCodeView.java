// Stand-in for the QR scanner library's base scanner view (not served; the camera is a device): a plain view for the camera.
package vn.go.fenvibex.fragment.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.resource.ViewIds;

/**
 * A scanner view: a camera preview with a scan box drawn over it. While scanning, each camera frame
 * handed to {@link #onPreviewFrame(Bitmap)} is decoded off the main thread; the outcome goes to the
 * delegate on the main thread and scanning pauses until {@link #restartScanning()} or
 * {@link #startScanning()}. The camera is the device's: its preview area here is a plain view, and the
 * host that owns the camera hands the frames in.
 */
public abstract class QRCodeView extends RelativeLayout {
    public interface Delegate {
        void onScanQRCodeSuccess(String result, Bitmap bitmap);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /** Average frame luminance (0-255) below which the scene counts as dark. */
    private static final int DARK_LUMINANCE = 60;

    protected final View cameraPreview;
    protected final ScanBoxView scanBoxView;
    protected Delegate delegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private boolean cameraOpen;
    private boolean spotAble;
    private boolean decoding;
    private Boolean lastDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cameraPreview = new View(context);
        cameraPreview.setId(ViewIds.bgaqrcode_camera_preview);
        cameraPreview.setBackgroundColor(Color.BLACK);
        addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    public void startCamera() {
        cameraOpen = true;
        cameraPreview.setVisibility(VISIBLE);
    }

    public void stopCamera() {
        stopScanning();
        cameraOpen = false;
    }

    public void startScanning() {
        spotAble = true;
        scanBoxView.setVisibility(VISIBLE);
    }

    public void stopScanning() {
        spotAble = false;
    }

    public void restartScanning() {
        startCamera();
        startScanning();
    }

    public void destroy() {
        stopCamera();
        delegate = null;
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    /** One frame of the camera preview; it is decoded when the camera is open and scanning is on. */
    public void onPreviewFrame(Bitmap frame) {
        if (!cameraOpen || !spotAble || decoding || frame == null) return;
        decoding = true;
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            boolean dark = averageLuminance(frame) < DARK_LUMINANCE;
            String result = processBitmapData(frame);
            mainHandler.post(() -> deliver(result, frame, dark));
        });
    }

    private void deliver(String result, Bitmap frame, boolean dark) {
        decoding = false;
        if (!spotAble) return;
        if (lastDark == null || lastDark != dark) {
            lastDark = dark;
            if (delegate != null) delegate.onCameraAmbientBrightnessChanged(dark);
        }
        spotAble = false;
        if (delegate != null) delegate.onScanQRCodeSuccess(result, frame);
    }

    private static int averageLuminance(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int stepX = Math.max(1, w / 32), stepY = Math.max(1, h / 32);
        long sum = 0;
        int count = 0;
        for (int y = 0; y < h; y += stepY) {
            for (int x = 0; x < w; x += stepX) {
                int c = bitmap.getPixel(x, y);
                sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                count++;
            }
        }
        return count == 0 ? 0 : (int) (sum / count);
    }

    /** Decodes the code in the bitmap; null when there is none. */
    public abstract String processBitmapData(Bitmap bitmap);
}
