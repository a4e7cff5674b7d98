// Stand-in for the QR scanner library's scan box (not served): the frame drawn over the preview, with its tip text.
package vn.go.fenvibex.fragment.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/** The scan box drawn over the preview: a square frame with its corners marked and a tip text under it. */
public class ScanBoxView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int rectWidth;
    private int rectHeight;
    private String tipText = "";

    public ScanBoxView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        rectWidth = rectHeight = (int) (200 * density);
        maskPaint.setColor(Color.argb(0x80, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(14 * density);
    }

    public String getTipText() {
        return tipText;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText == null ? "" : tipText;
        invalidate();
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setRectHeight(int rectHeight) {
        this.rectHeight = rectHeight;
        invalidate();
    }

    /**
     * Draws a still mask, frame and tip only; the library's scan box also animates a scan line
     * moving across the box, which this stub never draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int left = (w - rectWidth) / 2, top = (h - rectHeight) / 2;
        int right = left + rectWidth, bottom = top + rectHeight;
        canvas.drawRect(0, 0, w, top, maskPaint);
        canvas.drawRect(0, bottom, w, h, maskPaint);
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, w, bottom, maskPaint);
        canvas.drawRect(left, top, right, bottom, borderPaint);
        if (!tipText.isEmpty()) {
            StaticLayout layout = new StaticLayout(tipText, tipPaint, Math.max(1, rectWidth),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(left, bottom + tipPaint.getTextSize());
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
