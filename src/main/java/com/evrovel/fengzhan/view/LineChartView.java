package com.evrovel.fengzhan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of daily in-stock and out-stock counts: a y axis with the given marks, one x label
 * per day, and one line per series.
 */
public class LineChartView extends View {
    private static final int IN_COLOR = Color.parseColor("#0099FF");
    private static final int OUT_COLOR = Color.parseColor("#FF9933");

    private List<Integer> ruku = new ArrayList<>();
    private List<Integer> chuku = new ArrayList<>();
    private List<String> dateList = new ArrayList<>();
    private List<Integer> axisDate = new ArrayList<>();
    private int chartWidth;
    private int chartHeight;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        gridPaint.setColor(Color.parseColor("#E5E5E5"));
        gridPaint.setStrokeWidth(1);
        textPaint.setColor(Color.parseColor("#A6A6A6"));
        textPaint.setTextSize(10 * density);
    }

    /**
     * @param ruku      in-stock count per day
     * @param chuku     out-stock count per day
     * @param dateList  x label per day
     * @param axisDate  y axis marks, ascending; the last one is the top of the chart
     * @param width     width of the plot area in px
     * @param height    height of the plot area in px
     */
    public void updateData(List<Integer> ruku, List<Integer> chuku, List<String> dateList,
                           List<Integer> axisDate, int width, int height) {
        this.ruku = ruku;
        this.chuku = chuku;
        this.dateList = dateList;
        this.axisDate = axisDate;
        this.chartWidth = width;
        this.chartHeight = height;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (axisDate.isEmpty() || dateList.isEmpty() || chartWidth <= 0 || chartHeight <= 0) {
            return;
        }
        float top = getPaddingTop() + textPaint.getTextSize();
        float bottom = top + chartHeight;
        float right = getWidth() - getPaddingRight() - 8 * density;
        float left = right - chartWidth;
        int max = axisDate.get(axisDate.size() - 1);

        // y marks with their grid lines, labels right-aligned just left of the plot
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (Integer mark : axisDate) {
            float y = yOf(mark, max, top, bottom);
            canvas.drawLine(left, y, right, y, gridPaint);
            canvas.drawText(String.valueOf(mark), left - 4 * density, y + textPaint.getTextSize() / 3, textPaint);
        }

        // one x label per day, under its point
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < dateList.size(); i++) {
            canvas.drawText(dateList.get(i), xOf(i, dateList.size(), left, right),
                    bottom + textPaint.getTextSize() + 6 * density, textPaint);
        }

        drawLine(canvas, ruku, IN_COLOR, max, left, right, top, bottom);
        drawLine(canvas, chuku, OUT_COLOR, max, left, right, top, bottom);
    }

    private void drawLine(Canvas canvas, List<Integer> values, int color, int max,
                          float left, float right, float top, float bottom) {
        if (values == null || values.isEmpty()) {
            return;
        }
        linePaint.setColor(color);
        linePaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        for (int i = 0; i < values.size(); i++) {
            float x = xOf(i, values.size(), left, right);
            float y = yOf(values.get(i), max, top, bottom);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < values.size(); i++) {
            canvas.drawCircle(xOf(i, values.size(), left, right), yOf(values.get(i), max, top, bottom),
                    3 * density, linePaint);
        }
    }

    private float xOf(int index, int count, float left, float right) {
        if (count == 1) {
            return (left + right) / 2;
        }
        return left + (right - left) * index / (count - 1);
    }

    private float yOf(int value, int max, float top, float bottom) {
        if (max <= 0) {
            return bottom;
        }
        return bottom - (bottom - top) * value / max;
    }
}
