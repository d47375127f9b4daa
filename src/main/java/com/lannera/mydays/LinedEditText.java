package com.lannera.mydays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
    private Rect bounds;
    private Paint linePaint;

    /**
     * Draws a light one-pixel line under each text line and shows at least five lines.
     */
    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(context.getResources().getColor(R.color.colorGreyLight));
        linePaint.setStrokeWidth(1);
        this.setMinLines(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //This allows drawing lines even where there is no text typed
        int count = getHeight() / getLineHeight();

        // if the text is bigger than the canvas, draw one line for
        // each line of text
        if (getLineCount() > count) {
            count = getLineCount();
        }

        Rect r = bounds;
        Paint paint = linePaint;
        // Lines start one pixel below the first baseline and move down by the line height each
        // time. For example, a baseline of 40 with a line height of 30 gives lines at 41, 71 and
        // 101.
        int baseline = getLineBounds(0, r) + 1;
        for (int i = 0; i < count; i++) {
            canvas.drawLine(r.left, baseline, r.right, baseline, paint);
            baseline += getLineHeight();
        }
        // The lines are drawn first so the text appears on top of them.
        super.onDraw(canvas);

    }
}
