/*
 * Renders 32 bottom-anchored bars from an array of values, left to right, and tints them with a
 * diagonal gradient. setWaveData stores the array and invalidates the view. onDraw then skips work
 * until onSizeChanged has supplied a nonzero width, draws each bar through drawLump2, and finishes
 * with a full-view SRC_IN rectangle that colors only the pixels the bars covered.
 */
package com.example.yeastjun.utils.musical.spectrogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.example.yeastjun.R;

public class AudioView extends View {

    private static final String TAG = "AudioView";

    private static final int LUMP_COLOR = Color.parseColor("#6de8fd");
    private static final int LUMP_SIZE = 20; //一个lump的大小
    private static final int LUMP_COUNT = 32; //lump的个数
    private static final int LUMP_WIDTH = 12;//lump的宽度
    private static final int LUMP_SPACE = LUMP_SIZE - LUMP_WIDTH; //lump的间距
    private static final int LUMP_MIN_HEIGHT = 0; //lump的最小高度

    private static int maxfftlenght = 0;
    private float[] fftdatas;
    private Paint lumpPaint;
    private ShowStyle upShowStyle = ShowStyle.STYLE_HOLLOW_LUMP;//声波展示类型 上半部分
    private ShowStyle downShowStyle = ShowStyle.STYLE_WAVE;//声波展示类型 下半部分

    public enum ShowStyle {
        STYLE_HOLLOW_LUMP, //空心柱状图
        STYLE_WAVE, //线性图
        STYLE_NOTHING //不展示
    }

    Path wavePath = new Path();
    private int mWidth = 0;
    private int mHeight = 0;

    public AudioView(Context context) {
        super(context);
        init();
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These sizes drive bar heights and the gradient rectangle; a width of 0 makes onDraw
        // return early.
        mWidth = w;
        mHeight = h;
        Log.i("AudioView", "onSizeChanged: w=" + mWidth + " h=" + mHeight);
    }

    private void init() {
        lumpPaint = new Paint();
        lumpPaint.setAntiAlias(true); //抗锯齿
        lumpPaint.setColor(LUMP_COLOR);//笔的颜色
        lumpPaint.setStrokeWidth(2); //画笔宽度
        lumpPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 传入数据
     */
    public void setWaveData(float[] fftdatas) {
        // Only the reference is stored, and drawLump2 reads indexes 0 through 31, so the array
        // must hold at least 32 values.
        this.fftdatas = fftdatas;
        this.invalidate();
    }

    public void setStyle(ShowStyle upShowStyle, ShowStyle downShowStyle) {
        this.upShowStyle = upShowStyle;
        this.downShowStyle = downShowStyle;
    }

    /**
     * Running maximum of drawn values, raised in drawLump2 and used only for logging; it persists
     * across data updates.
     */
    float maxValue = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWidth == 0) {
            Log.i(TAG, "onDraw: mWidth==0");
            return;
        }
        // Software rendering makes the SRC_IN blend use this view's own drawn bars as its
        // destination, leaving empty areas transparent.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        wavePath.reset();

        for (int i = 0; i < LUMP_COUNT; i++) {
            if (null == fftdatas) {
                // Placeholder shown before any data arrives; with LUMP_MIN_HEIGHT 0 its top and
                // bottom both equal mHeight, giving a flat rectangle.
                canvas.drawRect(LUMP_SIZE * i, mHeight - LUMP_MIN_HEIGHT,
                        LUMP_SIZE * i + LUMP_WIDTH,
                        LUMP_MIN_HEIGHT + mHeight, lumpPaint);
            } else {
                drawLump2(canvas, i); //柱状图
            }
        }

        // 着色图层
        Paint xfermodePaint = new Paint();
        xfermodePaint.setColor(Color.BLUE);
        xfermodePaint.setAntiAlias(true);
        xfermodePaint.setStrokeWidth(1);
        xfermodePaint.setStyle(Paint.Style.FILL);
        //画笔着色模式设置为SRC_IN
        xfermodePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // spectrum_left_start sits at the bottom-right corner and spectrum_left_end at the
        // top-left, so bars shift color along that diagonal.
        int gradientStartColor = getContext().getColor(R.color.spectrum_left_start);
        int gradientEndColor = getContext().getColor(R.color.spectrum_left_end);
        // 设置渐变色
        Shader ltShader = new LinearGradient(mWidth, mHeight, 0, 0,
                gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
        // 给画笔设置渐变色
        xfermodePaint.setShader(ltShader);
        // 画矩形
        canvas.drawRect(0, 0, mWidth, mHeight, xfermodePaint);
    }


    /**
     * Each pair of bytes is read as a real and an imaginary part and reduced to its magnitude; for
     * example -6 and 8 give 10. The output has half the input length, rounded down.
     */
    private static float[] readyData2(byte[] mBytes) {
        float[] bytes = new float[mBytes.length / 2];

        for (int i = 0; i < bytes.length; i++) {
            float re = mBytes[i * 2];
            float im = mBytes[i * 2 + 1];
            bytes[i] = (float) Math.sqrt(re * re + im * im);
        }

        return bytes;
    }


    private void drawLump2(Canvas canvas, int position) {
        float data = fftdatas[position];
        if (data > maxValue) {
            maxValue = data;
            Log.w("fffData","maxValue:"+maxValue);
        }
        // A value of 300 fills the full height; with mHeight 200, data 60 gives k 0.2 and a
        // 40-pixel bar whose top is at y 160.
        float k = (float) (data / 300.0);

        float n = k * mHeight;
        // Bars advance 20 pixels per slot from the left edge, so position 0 spans x 0 to 12 and
        // position 31 spans 620 to 632, with an 8-pixel gap between bars.
        canvas.drawRect(position * LUMP_SIZE, mHeight - n, position * LUMP_SIZE + LUMP_WIDTH, mHeight, lumpPaint);
    }


}
