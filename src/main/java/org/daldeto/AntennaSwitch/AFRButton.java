/*
 * Paints one grid button for either an antenna/function (AntFunc) or a rotator, with the AntFunc
 * winning when both are set. The background shows TX availability, with the bottom half redrawn in
 * the RX colour when the two differ. A thick line at the top or bottom edge marks TX or RX
 * selection, a thin frame marks highlight, and a thick black frame marks the pressed state. The
 * colours and the height percentage are static, so setColors and the most recent constructor call
 * apply to every button. clear hides and disables the button, and setAntFunc or setRotator with a
 * non-null value shows and enables it again.
 */
package org.daldeto.AntennaSwitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;

public class AFRButton extends Button
{
    /**
     * Shared by all instances and 0 until setColors is called, so setColors must run before the
     * first draw.
     */
    private static int mUnavailableColor;
    private static int mAvailableColor;
    private static int mSelectedColor;
    private static int mHighlightColor;
    public static void setColors(int unavailable, int available, int selected,
            int highlight)
    {
        mUnavailableColor = unavailable;
        mAvailableColor = available;
        mSelectedColor = selected;
        mHighlightColor = highlight;
    }
    
    private Paint mPaint;
    AntFunc mAntFunc;
    Rotator mRotator;
    DebugLog mDebugLog;
    
    public AFRButton(Context context, int height)
    {
        super(context);
        mPaint = new Paint();
        // mHeight is static, so each new button overwrites the height percentage used by every
        // button's onMeasure.
        mHeight = height;
        // A new button starts hidden and disabled until an AntFunc or rotator is assigned.
        clear();
    }
    
    public void setDebug(DebugLog log)
    {
        mDebugLog = log;
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        if(mDebugLog != null)
            mDebugLog.log("Drawing button " + getId());
        // With neither an AntFunc nor a rotator the method returns early, so not even the label
        // (super.onDraw) is drawn.
        int tx = 0;
        int rx = 0;
        boolean highlight = false;
        if(mAntFunc != null)
        {
            tx = mAntFunc.getTx();
            // Functions have no separate RX state, so RX mirrors TX and both halves and both edge
            // lines follow the single TX status.
            if(mAntFunc.isAntenna())
                rx = mAntFunc.getRx();
            else
                rx = tx;
            highlight = mAntFunc.getHighlight();
        }
        else if(mRotator != null)
        {
            // Selection only counts for an active rotator
            if(mRotator.isActive())
                tx = mRotator.isSelected() ? Protocol.ANTENNA_STATUS_SELECTED
                        : Protocol.ANTENNA_STATUS_AVAILABLE;
            // An inactive rotator leaves tx at 0, whatever status that value maps to.
            rx = tx;
        }
        else
            return;
        int h = getHeight();
        int w = getWidth();
        
        // Set background of button according to antenna selection
        int rxColor = rx == Protocol.ANTENNA_STATUS_UNAVAILABLE ? mUnavailableColor : mAvailableColor;
        int txColor = tx == Protocol.ANTENNA_STATUS_UNAVAILABLE ? mUnavailableColor : mAvailableColor;
        
        
        // Set background color to TX color
        canvas.drawColor(txColor);
        // The colours are compared, not the statuses, so the second fill only happens when RX and
        // TX fall on different sides of the unavailable test.
        if(rxColor != txColor)
        {
            // Need to draw bottom half in RX color
            mPaint.setColor(rxColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, h / 2, w, h, mPaint);
        }
        if(tx == Protocol.ANTENNA_STATUS_SELECTED || rx == Protocol.ANTENNA_STATUS_SELECTED)
        {
            // TX and/or RX selected, draw a selection line at the 
            // corresponding edge
            mPaint.setColor(mSelectedColor);
            mPaint.setStyle(Paint.Style.STROKE);
            // Lines sit 7 px in from each edge; for h = 80 the RX line is drawn at y = 73.
            mPaint.setStrokeWidth(7);
            if(tx == Protocol.ANTENNA_STATUS_SELECTED)
                canvas.drawLine(0, 7, w, 7, mPaint);
            if(rx == Protocol.ANTENNA_STATUS_SELECTED)
                canvas.drawLine(0, h-7, w, h-7, mPaint);
        }
        
        if(highlight)
        {
            mPaint.setColor(mHighlightColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            canvas.drawRect(0, 0, w, h, mPaint);
        }
        if(isPressed())
        {
            // Draw a thick black border when button is pressed
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            // The pressed frame scales with height: h = 80 gives an 8 px stroke.
            mPaint.setStrokeWidth(h / 10.0f);
            canvas.drawRect(0, 0, w, h, mPaint);
        }
        // The label is drawn last so it sits above the fills and frames.
        super.onDraw(canvas);
    }
    
    private static final int BASE_HEIGHT = 80;
    private static int mHeight;
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is a percentage of 80 px (100 gives 80, 150 gives 120), and the width is
        // taken from the spec whatever its mode.
        int height = mHeight * BASE_HEIGHT / 100;
        setMeasuredDimension(width, height);
    }
    
    /**
     * Passing null only drops the link and does not hide the button; only clear hides it.
     */
    public void setRotator(Rotator rotator)
    {
        mRotator = rotator;
        if(mRotator != null)
        {
            setEnabled(true);
            setVisibility(View.VISIBLE);
        }
    }
    
    public void setAntFunc(AntFunc antFunc)
    {
        // The rotator field is left untouched, so a button can hold both an AntFunc and a rotator.
        mAntFunc = antFunc;
        if(mAntFunc != null)
        {
            setEnabled(true);
            setVisibility(View.VISIBLE);
            setText(mAntFunc.getShortName());
        }
    }
    
    public void clear()
    {
        mAntFunc = null;
        mRotator = null;
        setVisibility(INVISIBLE);
        setEnabled(false);
    }
    
    public AntFunc getAntFunc()
    {
        return mAntFunc;
    }
    
    public Rotator getRotator()
    {
        return mRotator;
    }
}
