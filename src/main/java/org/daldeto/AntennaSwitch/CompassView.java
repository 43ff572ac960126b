/*
 * Draws rotator state over the view's image, centred in the view: a shaded wedge for the range the
 * rotator cannot reach, and a pointer for its current direction. Both shapes are cached Paths. The
 * pointer is built once from the size seen at the first draw, while the wedge is rebuilt after
 * setRotator resets it. update only schedules a redraw, so callers change the rotator state first
 * and then call it.
 */
package org.daldeto.AntennaSwitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassView extends ImageView
{
    Rotator mRotator;
    Paint mPaint;
    
    public CompassView(Context context)
    {
        super(context);
        mPaint = new Paint();

    }
     
    public CompassView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint = new Paint();

    }

    public CompassView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mPaint = new Paint();

    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(mRotator != null)
        {
            int w = getWidth() / 2;
            int h = getHeight() / 2;
            // The pointer reaches three quarters of the half-height.
            float pointerLength = h * 0.75f;
            
            float p = w / 40.0f;
            // Built once from the first draw's size; later size changes do not rebuild it.
            if(mPointer == null)
            {
                float q = h / 15.0f;
                float r = h / 100.0f;
                mPointer = new Path();
                mPointer.moveTo(-p, 0);
                mPointer.quadTo(0, -pointerLength + r, -p, -pointerLength);
                mPointer.lineTo(0, -pointerLength - q);
                mPointer.lineTo(p, -pointerLength);
                mPointer.quadTo(0, -pointerLength - r, p, 0);
                mPointer.quadTo(0, 2*p, -p, 0);
            }
            
            // The wedge exists only for rotators turning less than a full circle: a rotation of
            // 300 gives a 60° sweep. It starts at 270°, which is straight up, and runs clockwise
            // before being rotated to the clockwise limit.
            if((mRestriction == null) && (mRotator.getRotation() < 360))
            {
                int rotation = mRotator.getRotation();
                RectF arc = new RectF();
                arc.top = -h;
                arc.bottom = h;
                arc.left = -w;
                arc.right = w;
                mRestriction = new Path();
                mRestriction.moveTo(0, 0);
                mRestriction.lineTo(0, arc.top);
                mRestriction.arcTo(arc, 270, 360-rotation);
                mRestriction.lineTo(0, 0);
            }

            canvas.save();
            // Moving the origin to the centre makes every following rotation turn about the
            // centre.
            canvas.translate(w, h);
            
            if(mRestriction != null)
            {
                mPaint.setColor(0xA0000000);
                mPaint.setStyle(Paint.Style.FILL);
                // The paint is shared with the pointer, so the shadow left from the previous draw
                // is switched off for the wedge.
                mPaint.setShadowLayer(0, 0, 0, 0);
                canvas.save();
                canvas.rotate(mRotator.getCwLimit());
                canvas.drawPath(mRestriction, mPaint);
                canvas.restore();
            }
            mPaint.setColor(0xFFDE1C18);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setShadowLayer(w / 40.0f, 2, 2, Color.BLACK);
            // Directions of 20000 or more draw no pointer.
            if(mRotator.getDirection() < 20000)
            {
                canvas.save();
                canvas.rotate(mRotator.getDirection());
                canvas.drawPath(mPointer, mPaint);
                canvas.restore();
            }
        }
    }
    
    Path mPointer;
    Path mRestriction;
    
    public void setRotator(Rotator rotator)
    {
        mRotator = rotator;
        // Resetting the wedge makes the next draw rebuild it from the new rotator's rotation; the
        // pointer path is kept.
        mRestriction =null;
    }
    
    public void update()
    {
        invalidate();
    }
    
}
