package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's line chart (not served): draws each line of entries with its
 * points, the x labels and the description; a tap selects the entry nearest to it on the x axis.
 * Drawing reads only the data and the sizes, so {@link #getChartBitmap()} may run off the UI
 * thread. Zoom and drag are not rebuilt.
 */
public class LineChart extends View {
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(viewPortHandler);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(viewPortHandler, xAxis, transformer);
    private Description description = new Description();
    private volatile LineData data;
    private OnChartValueSelectedListener selectedListener;
    private boolean touchEnabled = true;
    private float extraLeftOffset;
    private float extraRightOffset;
    private float extraBottomOffset;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    /** The value-to-pixel transformer of the given axis side (both sides share one here). */
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return transformer;
    }

    public void setXAxisRenderer(XAxisRenderer xAxisRenderer) {
        this.xAxisRenderer = xAxisRenderer;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /** Shows the data: x from the first to the last entry (one entry sits in the middle), y with a tenth of margin. */
    public void setData(LineData data) {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = yMin = 0;
            xMax = yMax = 1;
        }
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        float margin = yMax == yMin ? 1 : (yMax - yMin) / 10;
        transformer.setRanges(xMin, xMax, yMin - margin, yMax + margin);
        this.data = data;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * These gesture setters ignore their argument, whereas in MPAndroidChart they turn dragging,
     * axis scaling, pinch zoom and double-tap zoom on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Extra margins in dp around the content area. */
    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = offset;
        updateViewPort();
    }

    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
        updateViewPort();
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
        updateViewPort();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    /** The chart drawn on white, at its size on screen. */
    public Bitmap getChartBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawChart(canvas);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateViewPort();
    }

    private void updateViewPort() {
        float density = getResources().getDisplayMetrics().density;
        viewPortHandler.setChartDimens(getWidth(), getHeight(), (10 + extraLeftOffset) * density, 10 * density,
                (10 + extraRightOffset) * density, (10 + extraBottomOffset) * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {
        LineData data = this.data;
        // With no data this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(density);
            linePaint.setColor(set.getLineColor());
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(set.getCircleColor());
            Path path = new Path();
            float lastX = 0, lastY = 0;
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = transformer.pixelX(e.getX());
                float y = transformer.pixelY(e.getY());
                if (first) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    path.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                canvas.drawCircle(x, y, 2 * density, circlePaint);
                first = false;
                lastX = x;
                lastY = y;
            }
            canvas.drawPath(path, linePaint);
        }
        // No grid lines, axis lines, y labels or legend are drawn here, although MPAndroidChart
        // draws them by default.
        xAxisRenderer.renderAxisLabels(canvas);
        if (description.isEnabled()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(description.getTextSizePx());
            textPaint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), description.getX(), description.getY(), textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LineData data = this.data;
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        // A tap selects an entry here without drawing a highlight line, which MPAndroidChart's
        // line charts draw by default.
        if (event.getAction() == MotionEvent.ACTION_UP && selectedListener != null) {
            Entry nearest = null;
            float distance = Float.MAX_VALUE;
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    float d = Math.abs(transformer.pixelX(e.getX()) - event.getX());
                    if (d < distance) {
                        distance = d;
                        nearest = e;
                    }
                }
            }
            if (nearest == null) {
                selectedListener.onNothingSelected();
            } else {
                selectedListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY()));
            }
        }
        return true;
    }
}
