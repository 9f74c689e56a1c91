// Stand-in for rachitgoyal's SegmentedProgressBar (not served here): draws equal segments, the enabled ones in a second colour.
package com.rachitgoyal.segmented;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedProgressBar extends View {

    private static final int ENABLED_COLOR = Color.parseColor("#2E7D32");
    private static final int DISABLED_COLOR = Color.parseColor("#CFD8DC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float gapPx;
    private int divisions = 1;
    private List<Integer> enabledDivisions = new ArrayList<>();

    public SegmentedProgressBar(Context context) {
        this(context, null);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The gap is fixed at 4dp, the colours are constants and the attrs are never read, unlike
        // the library, which takes these from XML attributes.
        gapPx = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setDivisions(int divisions) {
        this.divisions = Math.max(1, divisions);
        invalidate();
    }

    public void setEnabledDivisions(List<Integer> enabledDivisions) {
        this.enabledDivisions = enabledDivisions == null ? new ArrayList<Integer>() : new ArrayList<>(enabledDivisions);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - gapPx * (divisions - 1);
        if (available <= 0 || bottom <= top) {
            return;
        }
        float segmentWidth = available / divisions;
        for (int i = 0; i < divisions; i++) {
            paint.setColor(enabledDivisions.contains(i) ? ENABLED_COLOR : DISABLED_COLOR);
            float x = left + i * (segmentWidth + gapPx);
            canvas.drawRect(x, top, x + segmentWidth, bottom, paint);
        }
    }
}
