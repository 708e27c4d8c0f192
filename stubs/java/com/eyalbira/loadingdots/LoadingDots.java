// Stand-in for the outside LoadingDots view library, not the real one: a plain view, inflatable
// from a layout, that draws three grey dots in a row. It does not animate.
package com.eyalbira.loadingdots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LoadingDots extends View {

    private static final int DOTS = 3;
    private static final float DOT_SIZE_DP = 8;
    private static final float DOT_GAP_DP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float dotSize;
    private float dotGap;

    public LoadingDots(Context context) {
        super(context);
        init();
    }

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        dotSize = DOT_SIZE_DP * density;
        dotGap = DOT_GAP_DP * density;
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(DOTS * dotSize + (DOTS - 1) * dotGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    // The row of dots is centred in the view.
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dotSize / 2;
        float rowWidth = DOTS * dotSize + (DOTS - 1) * dotGap;
        float left = (getWidth() - rowWidth) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(left + radius + i * (dotSize + dotGap), centerY, radius, paint);
        }
    }
}
