// Stand-in for MPAndroidChart's CombinedChart: a view drawing bar and line data together, in a
// chosen order; a bar per bar entry, with its value labelled (see Chart for the rest).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;

import java.util.List;

public class CombinedChart extends Chart<CombinedData> {

    public enum DrawOrder {
        BAR, LINE
    }

    private static final int BAR_SHADOW_COLOR = Color.rgb(215, 215, 215);

    /**
     * Only bar and line parts exist here. MPAndroidChart's default order also includes bubble,
     * candle and scatter data.
     */
    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        if (order != null && order.length > 0) {
            this.drawOrder = order.clone();
        }
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        CombinedData data = getData();
        for (DrawOrder part : drawOrder) {
            if (part == DrawOrder.BAR) {
                drawBars(canvas, data.getBarData());
            } else if (part == DrawOrder.LINE) {
                drawLines(canvas, data.getLineData());
            }
        }
    }

    private void drawBars(Canvas canvas, BarData barData) {
        if (barData == null) {
            return;
        }
        RectF content = getViewPortHandler().getContentRect();
        float halfWidth = barData.getBarWidth() / 2f;
        List<BarDataSet> sets = barData.getDataSets();
        for (int index = 0; index < sets.size(); index++) {
            BarDataSet set = sets.get(index);
            for (BarEntry e : set.getEntries()) {
                float left = toPixelX(e.getX() - halfWidth);
                float right = toPixelX(e.getX() + halfWidth);
                if (drawBarShadow) {
                    fillPaint.setColor(BAR_SHADOW_COLOR);
                    canvas.drawRect(left, content.top, right, content.bottom, fillPaint);
                }
                float valueY = toPixelY(e.getY(), set.getAxisDependency());
                float zeroY = toPixelY(0f, set.getAxisDependency());
                fillPaint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(valueY, zeroY), right, Math.max(valueY, zeroY), fillPaint);
                if (set.isDrawValuesEnabled()) {
                    // With values inside the bar, the label sits below the bar's top edge.
                    // Negative bars are not treated apart from positive ones.
                    float textY = drawValueAboveBar
                            ? Math.min(valueY, zeroY) - 2 * density
                            : Math.min(valueY, zeroY) + set.getValueTextSize() * density + 2 * density;
                    drawValue(canvas, set, e, index, (left + right) / 2f, textY);
                }
            }
        }
    }
}
