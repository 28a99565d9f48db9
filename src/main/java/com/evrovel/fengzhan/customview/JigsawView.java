/*
 * Image view for a slide-to-fit puzzle: a piece shaped by a mask bitmap is cut from the image at a
 * random spot, its hole is shaded in place, and the piece starts at the left edge. A caller moves
 * it with setProgress, taking the range from getProgress, then calls isSuccess to judge the drop;
 * a match freezes the piece and runs a light sweep built in onSizeChanged. reset picks a new spot,
 * and onDraw calls it the first time it finds no piece.
 */
package com.evrovel.fengzhan.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import java.util.Random;

public class JigsawView extends AppCompatImageView {

    private Paint paint;
    private Bitmap smallbit;
    private Bitmap realsmall;
    boolean isSuccess = false;
    private float smallX;
    private float maxX;
    private Random random;
    private int maxOffset;
    private int mHeight;
    private float minX;

    public JigsawView(Context context) {
        this(context,null);
    }

    public JigsawView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public JigsawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs,defStyleAttr);
    }

    /**
     * Full travel: minX is -offset and maxX is width - offset - mask width, so the difference is
     * width minus mask width, e.g. 1000 - 165 = 835, whatever the random offset.
     */
    public float getProgress(){
        return maxX-minX;
    }

    public void init(Context context,AttributeSet attrs,int defStyleAttr){
        random = new Random();
        maxOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,3,getResources().getDisplayMetrics());
        smallbit = getMaskBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Software layer so the BlurMaskFilter in onDraw takes effect, since mask filters are not
        // applied with hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    private ValueAnimator mSuccessAnim;
    private int mSuccessAnimOffset;
    private Paint mSuccessPaint;
    private Path mSuccessPath;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mHeight = h;
        if(mSuccessPaint == null && h >0){
            final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            //成功的动画
            mSuccessAnim = ValueAnimator.ofInt(w+width, -width * 3 / 2);
            mSuccessAnim.setDuration(500);
            mSuccessAnim.setInterpolator(new FastOutLinearInInterpolator());
            mSuccessAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mSuccessAnimOffset = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mSuccessAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });

            mSuccessPaint = new Paint();
            mSuccessPaint.setShader(new LinearGradient(0, 0, width, 0, new int[]{0x11ffffff, 0x88ffffff}, null, Shader.TileMode.MIRROR));

            mSuccessPath = new Path();
            mSuccessPath.moveTo(0, 0);
            mSuccessPath.rLineTo(width, 0);
            mSuccessPath.rLineTo(width /2, mHeight);
            mSuccessPath.rLineTo(-width,0);
            mSuccessPath.close();
        }
    }

    public void reset(boolean force){
        if (getMeasuredWidth() > 0){
            // Puts the hole's left edge in the right half: for width 1000 and mask width 165,
            // offset is 500 to 834. Random.nextInt throws unless the view is wider than twice the
            // mask and taller than it.
            int offset = getMeasuredWidth()/2 + random.nextInt(getMeasuredWidth()/2 - smallbit.getWidth());
            realsmall = getSmallBitmap(offset, random.nextInt(getMeasuredHeight() - smallbit.getHeight()));
            // realsmall is view-sized with the piece at offset, so drawing it at -offset shows the
            // piece at the left edge and drawing it at 0 lines it up with the hole.
            smallX = minX = -offset;
            isSuccess = false;
            maxX = getMeasuredWidth() - offset - smallbit.getWidth();
            if (force){
                invalidate();
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制小图以及阴影
        if (realsmall == null){
            // No invalidate here since a draw is under way; realsmall stays null without a width
            // or a drawable, and the piece is then skipped.
            reset(false);
        }
        if (realsmall!=null) {
            paint.setXfermode(null);
            paint.setColor(Color.parseColor("#9f000000"));
            // The piece's alpha at its true spot in translucent black shades the hole; a
            // solid-blurred black outline and the piece itself follow at smallX, one pixel up.
            canvas.drawBitmap(realsmall.extractAlpha(), 0, 0, paint);
            paint.setColor(Color.BLACK);
            paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.SOLID));
            canvas.drawBitmap(realsmall.extractAlpha(), smallX, -1, paint);
            paint.setMaskFilter(null);
            canvas.drawBitmap(realsmall, smallX, -1, paint);
        }

        if (isSuccess){
            canvas.save();
            canvas.translate(mSuccessAnimOffset, 0);
            canvas.drawPath(mSuccessPath,mSuccessPaint);
            canvas.restore();
        }
    }

    public void setProgress(float progress){
        if (!isSuccess) {
            // Progress 0 shows the piece at the left edge; progress equal to offset gives smallX
            // 0, the match. Ignored after a success until reset.
            smallX = minX + progress;
            invalidate();
        }
    }

    /**
     * On a match within maxOffset it sets the flag, freezing setProgress, and starts the sweep if
     * a size has been seen; otherwise it snaps the piece back to the left.
     */
    public boolean isSuccess(){
        if (Math.abs(smallX) <= maxOffset) {
            isSuccess = true;
            if (mSuccessAnim != null)
                mSuccessAnim.start();
            return true;
        }
        smallX = minX;
        invalidate();
        return false;
    }

    public Bitmap getSmallBitmap(int x,int y){
        if (getDrawable() == null || smallbit== null){
            return null;
        }
        Bitmap map = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(map);
        paint.setXfermode(null);
        canvas.drawBitmap(smallbit, x, y, paint);
        // SRC_ATOP draws the image, placed by the image matrix, only where the mask is opaque,
        // cutting the piece at (x, y); the drawable must be a BitmapDrawable or the cast throws.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(((BitmapDrawable)getDrawable()).getBitmap(),
                getImageMatrix(),
                paint);
        paint.setXfermode(null);
        return map;
    }

    public Bitmap getMaskBitmap() {
        // Piece shape in a bitmap of 55 by 51 dp: a rounded body with a circular notch cleared on
        // its left side and round tabs added by the DST_ATOP circles on top and right.
        int width = getDp(165);
        int height = getDp(155);
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        int count = canvas.saveLayer(0, 0,width , height, paint);
        float radius = getDp(20);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(0, getDp(55), getDp(120), getDp(155)), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(getDp(15), getDp(105), getDp(24), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawCircle(getDp(60), getDp(40), getDp(24), paint);
        canvas.drawCircle(getDp(135), getDp(105), getDp(24), paint);
        paint.setXfermode(null);
        canvas.restoreToCount(count);
        return bm;
    }

    public int getDp(int dp) {
        // dp is divided by 3 in integer math first, so getDp(155) gives 51 dp and getDp(20) gives
        // 6 dp; the pixel result is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp / 3, getResources().getDisplayMetrics());
    }
}
