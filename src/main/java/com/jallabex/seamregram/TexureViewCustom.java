/*
 * A TextureView that changes measuring only when its height is unconstrained or capped: it
 * measures once normally, then measures again with an exact height of zero, and that second pass
 * sets the result.
 */
package com.jallabex.seamregram;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class TexureViewCustom extends TextureView{

    public TexureViewCustom(Context context) {
        super(context);
    }

    public TexureViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }

        // An exact height spec reaches this call unchanged and is measured only once.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
