// Stand-in for MPAndroidChart's chart base view: keeps the data it is given and draws it simply
// (axes, x labels through the x axis's value formatter, the data, a legend), or the no-data text
// in its colour when there is no data. No touch handling, zooming or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Chart<D extends ChartData<?>> extends View {

    private static final int AXIS_COLOR = Color.GRAY;
    private static final int GRID_COLOR = Color.LTGRAY;
    private static final int GRID_BACKGROUND_COLOR = Color.rgb(240, 240, 240);
    private static final float NO_DATA_TEXT_SIZE_DP = 12f;
    private static final float MARGIN_DP = 4f;

    private D data;
    /**
     * The stub's default no-data text differs from MPAndroidChart's, which is "No chart data
     * available.".
     */
    private String noDataText = "No data to show.";
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    /**
     * The grid background is on by default here. MPAndroidChart's bar-line charts have it off
     * until setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    /**
     * The touch, pinch-zoom and double-tap settings are only stored, and nothing in the stub reads
     * them. In MPAndroidChart they control gesture handling.
     */
    private boolean touchEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;

    protected final float density;
    protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The value ranges of the last draw, used to place things in the content area.
    private float xMin;
    private float xMax;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        // The no-data text starts black in the stub. MPAndroidChart gives it a non-black default
        // colour.
        noDataPaint.setColor(Color.BLACK);
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        noDataPaint.setTextSize(NO_DATA_TEXT_SIZE_DP * density);
    }

    public void setData(D data) {
        this.data = data;
        requestLayout();
        invalidate();
    }

    public D getData() {
        return data;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataPaint.setColor(color);
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The stand-in draws no description text; the component only keeps its settings. */
    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    protected ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    private boolean hasData() {
        // Data with no entries counts as no data here and shows the no-data text. MPAndroidChart
        // shows that text only when the data is null, and otherwise draws an empty chart.
        return data != null && data.getEntryCount() > 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MPAndroidChart's onMeasure asks for 50dp each way. The stub asks for 100dp wide, and
        // 200dp high with data or one text line high without, so layouts with wrap_content size
        // differently.
        int desiredWidth = Math.max(getSuggestedMinimumWidth(), (int) (100 * density));
        int desiredHeight;
        if (hasData()) {
            desiredHeight = (int) (200 * density);
        } else {
            Paint.FontMetrics fm = noDataPaint.getFontMetrics();
            desiredHeight = (int) Math.ceil(fm.descent - fm.ascent + 2 * MARGIN_DP * density)
                    + getPaddingTop() + getPaddingBottom();
        }
        desiredHeight = Math.max(getSuggestedMinimumHeight(), desiredHeight);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0) {
                Paint.FontMetrics fm = noDataPaint.getFontMetrics();
                float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(noDataText, getWidth() / 2f, y, noDataPaint);
            }
            return;
        }

        float margin = MARGIN_DP * density;
        float xLabelHeight = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()
                ? xAxis.getTextSize() * density * 1.5f : 0f;
        float legendHeight = legend.isEnabled() ? legend.getTextSize() * density * 1.5f + margin : 0f;
        float left = getPaddingLeft() + margin + yLabelWidth(axisLeft);
        float right = getWidth() - getPaddingRight() - margin - yLabelWidth(axisRight);
        float top = getPaddingTop() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin - legendHeight;
        if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            top += xLabelHeight;
        } else {
            bottom -= xLabelHeight;
        }
        viewPortHandler.setContentRect(left, top, right, bottom);
        RectF content = viewPortHandler.getContentRect();

        // Without set limits the stub pads the x range by half a unit each side. A line chart in
        // MPAndroidChart spans exactly the data's x range, so labels and points land elsewhere.
        xMin = xAxis.hasAxisMinimum() ? xAxis.getAxisMinimum() : data.getXMin() - 0.5f;
        xMax = xAxis.hasAxisMaximum() ? xAxis.getAxisMaximum() : data.getXMax() + 0.5f;
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }

        if (drawGridBackground) {
            fillPaint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(content, fillPaint);
        }
        drawYAxis(canvas, axisLeft, content.left);
        drawYAxis(canvas, axisRight, content.right);
        drawXAxis(canvas, content);
        drawData(canvas);
        if (legend.isEnabled()) {
            drawLegend(canvas, content.left, getHeight() - getPaddingBottom() - margin);
        }
    }

    /** Draws the chart's data sets in the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Screen x of a data x. */
    protected float toPixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    /** Screen y of a data y on the axis the data set depends on. */
    protected float toPixelY(float y, YAxis.AxisDependency dependency) {
        RectF content = viewPortHandler.getContentRect();
        float[] range = yRange(dependency == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft);
        return content.bottom - (y - range[0]) / (range[1] - range[0]) * content.height();
    }

    /** The y range of an axis: its set limits, else 0 up to a little over the largest value. */
    private float[] yRange(YAxis axis) {
        // Without a set minimum the y range starts at 0, whatever the data. MPAndroidChart starts
        // it at the data minimum less a bottom space (10% by default).
        float min = axis.hasAxisMinimum() ? axis.getAxisMinimum() : 0f;
        float max;
        if (axis.hasAxisMaximum()) {
            max = axis.getAxisMaximum();
        } else {
            float dataMax = -Float.MAX_VALUE;
            for (DataSet<? extends Entry> set : data.getDataSets()) {
                if (set.getAxisDependency() == axis.getAxisDependency() && !set.getEntries().isEmpty()) {
                    dataMax = Math.max(dataMax, set.getYMax());
                }
            }
            max = dataMax > min ? min + (dataMax - min) * 1.1f : min + 1f;
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    private float yLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(axis.getTextSize() * density);
        return textPaint.measureText("0000");
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        linePaint.setStrokeWidth(density);
        if (axis.isDrawAxisLineEnabled()) {
            linePaint.setColor(AXIS_COLOR);
            canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        }
        float[] range = yRange(axis);
        // Labels split the range into equal steps, e.g. labelCount 6 over 0..11 gives steps of
        // 2.2. MPAndroidChart rounds the interval to a readable number instead.
        int steps = Math.max(axis.getLabelCount() - 1, 1);
        boolean leftSide = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        textPaint.setTextSize(axis.getTextSize() * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        for (int i = 0; i <= steps; i++) {
            float value = range[0] + (range[1] - range[0]) * i / steps;
            float y = toPixelY(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                linePaint.setColor(GRID_COLOR);
                canvas.drawLine(content.left, y, content.right, y, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                String label = axis.getValueFormatter().getFormattedValue(value, axis);
                float offset = 2 * density;
                canvas.drawText(label, leftSide ? x - offset : x + offset, y + textPaint.getTextSize() / 3f, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottomSide = xAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float axisY = bottomSide ? content.bottom : content.top;
        linePaint.setStrokeWidth(density);
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint.setColor(AXIS_COLOR);
            canvas.drawLine(content.left, axisY, content.right, axisY, linePaint);
        }

        // Labels sit on multiples of the granularity; the step widens until at most the label
        // count of them fit in the range.
        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        int maxLabels = Math.max(xAxis.getLabelCount(), 1);
        float step = granularity;
        while (labelPositions(step) > maxLabels) {
            step += granularity;
        }
        float first = (float) Math.ceil(xMin / step) * step;

        textPaint.setTextSize(xAxis.getTextSize() * density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float labelY = bottomSide ? axisY + 2 * density - fm.ascent : axisY - 2 * density - fm.descent;
        for (int k = 0; first + k * step <= xMax + 1e-4f; k++) {
            float value = first + k * step;
            float x = toPixelX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(GRID_COLOR);
                canvas.drawLine(x, content.top, x, content.bottom, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getValueFormatter().getFormattedValue(value, xAxis);
                if (label != null) {
                    canvas.drawText(label, x, labelY, textPaint);
                }
            }
        }
    }

    private int labelPositions(float step) {
        return (int) (Math.floor(xMax / step + 1e-4) - Math.ceil(xMin / step - 1e-4)) + 1;
    }

    /** Draws every line data set: its points joined, circles at the points, and value labels. */
    protected void drawLines(Canvas canvas, LineData lineData) {
        if (lineData == null) {
            return;
        }
        List<LineDataSet> sets = lineData.getDataSets();
        for (int index = 0; index < sets.size(); index++) {
            LineDataSet set = sets.get(index);
            List<Entry> entries = new ArrayList<Entry>(set.getEntries());
            if (entries.isEmpty()) {
                continue;
            }
            Collections.sort(entries, new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Float.compare(a.getX(), b.getX());
                }
            });
            YAxis.AxisDependency dependency = set.getAxisDependency();

            Path path = new Path();
            float prevX = toPixelX(entries.get(0).getX());
            float prevY = toPixelY(entries.get(0).getY(), dependency);
            path.moveTo(prevX, prevY);
            for (int i = 1; i < entries.size(); i++) {
                float x = toPixelX(entries.get(i).getX());
                float y = toPixelY(entries.get(i).getY(), dependency);
                // Control points here sit at the horizontal midpoint between neighbours.
                // MPAndroidChart builds cubic curves from the surrounding points with a cubic
                // intensity (0.2 by default), so the curves' shape differs.
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (prevX + x) / 2f;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }

            if (set.isDrawFilledEnabled()) {
                float baseY = toPixelY(0f, dependency);
                baseY = Math.min(Math.max(baseY, viewPortHandler.getContentRect().top),
                        viewPortHandler.getContentRect().bottom);
                Path fill = new Path(path);
                fill.lineTo(prevX, baseY);
                fill.lineTo(toPixelX(entries.get(0).getX()), baseY);
                fill.close();
                fillPaint.setColor(set.getFillColor());
                fillPaint.setAlpha(85);
                canvas.drawPath(fill, fillPaint);
                fillPaint.setAlpha(255);
            }

            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, linePaint);

            float radius = set.getCircleRadius() * density;
            float holeRadius = set.getCircleHoleRadius() * density;
            for (Entry e : entries) {
                float x = toPixelX(e.getX());
                float y = toPixelY(e.getY(), dependency);
                fillPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, fillPaint);
                if (holeRadius > 0 && holeRadius < radius) {
                    fillPaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, holeRadius, fillPaint);
                }
                // Values are drawn for every entry when enabled. MPAndroidChart skips value labels
                // once the visible entries exceed the chart's max visible value count (100 by
                // default).
                if (set.isDrawValuesEnabled()) {
                    drawValue(canvas, set, e, index, x, y - radius - 2 * density);
                }
            }
        }
    }

    /** Draws an entry's value, labelled through its data set's value formatter, centred at x above baseline y. */
    protected void drawValue(Canvas canvas, DataSet<?> set, Entry entry, int dataSetIndex, float x, float y) {
        String label = set.getValueFormatter().getFormattedValue(entry.getY(), entry, dataSetIndex, viewPortHandler);
        if (label == null || label.length() == 0) {
            return;
        }
        textPaint.setTextSize(set.getValueTextSize() * density);
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, x, y, textPaint);
    }

    private void drawLegend(Canvas canvas, float startX, float baseline) {
        float size = legend.getTextSize() * density;
        textPaint.setTextSize(size);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float x = startX;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            String label = set.getLabel();
            if (label == null) {
                continue;
            }
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - size * 0.8f, x + size * 0.8f, baseline, fillPaint);
            x += size;
            canvas.drawText(label, x, baseline, textPaint);
            x += textPaint.measureText(label) + size;
        }
    }
}
