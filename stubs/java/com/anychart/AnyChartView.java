// Stand-in for AnyChart-Android's AnyChartView (a WebView renderer): draws the chart's line series plainly on a Canvas.
package com.anychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;

import java.util.List;

public class AnyChartView extends View {
    private static final int[] COLORS = {Color.rgb(0x1e, 0x88, 0xe5), Color.rgb(0x43, 0xa0, 0x47), Color.rgb(0xe5, 0x39, 0x35)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View progressBar;
    private Cartesian chart;

    public AnyChartView(Context context) { this(context, null); }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) progressBar.setVisibility(chart == null ? VISIBLE : GONE);
    }

    /**
     * This stub's empty body ignores the flag; the library's view passes it on to the zoom
     * settings of the WebView it renders in.
     */
    public void setZoomEnabled(Boolean enabled) {}

    public void setChart(Cartesian chart) {
        this.chart = chart;
        if (progressBar != null) progressBar.setVisibility(GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart == null) return;
        float top = 40f, w = getWidth(), h = getHeight() - top;
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16f);
        if (chart.getTitle() != null) canvas.drawText(chart.getTitle(), 8f, 28f, paint);
        double max = 1;
        for (Cartesian.Line line : chart.getLines()) {
            for (DataEntry e : line.getMapping().getSet().getEntries()) {
                Object v = e.getValue(line.getMapping().getValueField());
                if (v instanceof Number) max = Math.max(max, ((Number) v).doubleValue());
            }
        }
        int index = 0;
        for (Cartesian.Line line : chart.getLines()) {
            List<DataEntry> entries = line.getMapping().getSet().getEntries();
            paint.setColor(COLORS[index++ % COLORS.length]);
            float lastX = -1, lastY = -1;
            for (int i = 0; i < entries.size(); i++) {
                Object v = entries.get(i).getValue(line.getMapping().getValueField());
                if (!(v instanceof Number)) continue;
                float x = entries.size() < 2 ? w / 2 : w * i / (entries.size() - 1);
                float y = top + h - (float) (h * ((Number) v).doubleValue() / max);
                if (lastX >= 0) canvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
