/*
 * Shows controls for a single rotator and turns touches into direction commands sent through the
 * activity. A rotator may be assigned before or after the view exists: setRotator applies it at
 * once only once views are bound, and otherwise onCreateView applies it. Preset buttons send
 * stored headings, and the compass sends the heading of the touch point. When the rotator reports
 * HasStop, CCW and CW run towards a limit while held and send a stop on release. update refreshes
 * the display only for the rotator being shown.
 */
package org.daldeto.AntennaSwitch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class RotatorControlFragment extends SherlockFragment
{
  protected MainActivity mActivity;
  private static final int PRESETS = 6;
  private Button[] mPresetButtons = new Button[PRESETS];
  private Button mCcwButton;
  private Button mCwButton;
  private Button mStopButton;
  private TextView mRotatorName;
  private TextView mRotatorDirection;
  private Rotator mRotator;
  private CompassView mCompass;
  private SharedPreferences mPreferences;
  private DebugLog mDebugLog;
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    mActivity = (MainActivity) activity;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mPreferences = mActivity.getPreferences();
    mDebugLog = mActivity.getDebugLog();
    
    boolean smallControl = mPreferences.getBoolean("small_rotator", false);
    
    int width = container.getMeasuredWidth();
    int height = container.getMeasuredHeight();

    /* Use a large layout if there's space */      
    View v;
    // The small layout is used on request or when the larger dimension is under 480 pixels. For
    // example, 400 wide by 300 high takes the second test and is small.
    if (smallControl || ((width < height) && (height < 480)) || ((width >= height) && (width < 480)))
      v = inflater.inflate(R.layout.rotator_control_small, container, false);
    else
      v = inflater.inflate(R.layout.rotator_control, container, false);
    
    mPresetButtons[0] = (Button) v.findViewById(R.id.rotator_preset1);
    mPresetButtons[1] = (Button) v.findViewById(R.id.rotator_preset2);
    mPresetButtons[2] = (Button) v.findViewById(R.id.rotator_preset3);
    mPresetButtons[3] = (Button) v.findViewById(R.id.rotator_preset4);
    mPresetButtons[4] = (Button) v.findViewById(R.id.rotator_preset5);
    mPresetButtons[5] = (Button) v.findViewById(R.id.rotator_preset6);
    mCwButton = (Button) v.findViewById(R.id.rotator_cw);
    mCcwButton = (Button) v.findViewById(R.id.rotator_ccw);
    mStopButton = (Button) v.findViewById(R.id.rotator_stop);
    mRotatorName = (TextView) v.findViewById(R.id.rotator_name);
    mRotatorDirection = (TextView) v.findViewById(R.id.rotator_direction);
    mCompass = (CompassView) v.findViewById(R.id.compass);
    
    // Each preset label shows its stored value, which defaults to "0". Buttons missing from the
    // chosen layout are skipped.
    for (int i = 0; i < PRESETS; i++)
    {
      if (mPresetButtons[i] != null)
      {
        mPresetButtons[i].setText(mPreferences.getString("preset_" + (i + 1), "0"));
        mPresetButtons[i].setOnTouchListener(mButtonListener);
      }
    }
    
    if (mCcwButton != null)
      mCcwButton.setOnTouchListener(mButtonListener);

    if (mCwButton != null)
      mCwButton.setOnTouchListener(mButtonListener);

    if (mStopButton != null)
      mStopButton.setOnTouchListener(mButtonListener);

    mCompass.setOnTouchListener(mCompassListener);
    
    // Applies a rotator that setRotator received before the view existed.
    if (mRotator != null)
      changeRotator();   
    
    return v;
  }
  
  public void setRotator(Rotator rotator)
  {
    mRotator = rotator;
    // A non-null name view shows that onCreateView has bound the views; without it the rotator is
    // only stored.
    if (mRotatorName != null)
      changeRotator();
  }
  
  private void changeRotator()
  {
    // CCW, CW and Stop are only shown and enabled for rotators that report HasStop.
    if (mRotator.getHasStop())
    {
      if (mCcwButton != null)
      {
        mCcwButton.setEnabled(true);
        mCcwButton.setVisibility(View.VISIBLE);
      }
      if (mCwButton != null)
      {
        mCwButton.setEnabled(true);
        mCwButton.setVisibility(View.VISIBLE);
      }
      if (mStopButton != null)
      {
        mStopButton.setEnabled(true);
        mStopButton.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      if (mCcwButton != null)
      {
        mCcwButton.setEnabled(false);
        mCcwButton.setVisibility(View.INVISIBLE);
      }
      if (mCwButton != null)
      {
        mCwButton.setEnabled(false);
        mCwButton.setVisibility(View.INVISIBLE);
      }
      if (mStopButton != null)
      {
        mStopButton.setEnabled(false);
        mStopButton.setVisibility(View.INVISIBLE);
      }
    }
    
    mRotatorName.setText(mRotator.getLongName());
    mCompass.setRotator(mRotator);
    setDirection();
  }
  
  private void setDirection()
  {
    int direction = mRotator.getDirection();
    mRotatorDirection.setText(direction == Integer.MAX_VALUE ? "" : direction + "\u00B0");    
  }
  
  /**
   * Ignores reports for other rotators, since this fragment shows just one.
   */
  public void update(int id)
  {
    if (id == mRotator.getId())
    {
      setDirection();
      mCompass.update();
    }
  }
  
  /**
   * Shared by the preset, CCW, CW and Stop buttons; the pressed view is found by identity.
   */
  private View.OnTouchListener mButtonListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      switch (event.getAction())
      {
        case MotionEvent.ACTION_DOWN:
          getView().playSoundEffect(SoundEffectConstants.CLICK);
          // The CCW, CW and Stop tests sit inside the preset loop, so they match on the first
          // pass, with i = 0, and break out. The loop keeps running only to find the pressed
          // preset.
          for (int i = 0; i < PRESETS; i++)
          {
            if (v == mPresetButtons[i])
            {
              // A preset that is empty or not a number sends nothing.
              try
              {
                int direction = Integer.valueOf(mPreferences.getString("preset_" + (i + 1), "0"));
                mActivity.sendDirection(mRotator.getId(), direction, false);
              }
              catch (NumberFormatException e)
              {
              }
              break;
            }
            else if (v == mCcwButton)
            {
              // Pressing CCW aims for the counter-clockwise limit, and the release below sends a
              // stop, so the rotator turns only while the button is held.
              mActivity.sendDirection(mRotator.getId(), mRotator.getCcwLimit(), false);
              break;
            }
            else if (v == mCwButton)
            {
              // Aims one degree short of the clockwise limit; for example, ccwLimit 0 and rotation
              // 360 give 359.
              mActivity.sendDirection(mRotator.getId(), mRotator.getCwLimit() - 1, false);
              break;              
            }
            else if (v == mStopButton)
            {
              mActivity.sendDirection(mRotator.getId(), 0, true);
              break;              
            }
          }
          break;
          
        case MotionEvent.ACTION_UP:
          if (v == mCcwButton)
          {
            getView().playSoundEffect(SoundEffectConstants.CLICK);
            mActivity.sendDirection(mRotator.getId(), 0, true);
          }
          else if (v == mCwButton)
          {
            getView().playSoundEffect(SoundEffectConstants.CLICK);
            mActivity.sendDirection(mRotator.getId(), 0, true);              
          }
          break;
      }

      // Returning false leaves the button's own touch handling to run as well.
      return false;
    }
  };
  
  private View.OnTouchListener mCompassListener = new View.OnTouchListener()
  {
    public boolean onTouch(View v, MotionEvent event)
    {
      switch (event.getAction())
      {
      case MotionEvent.ACTION_DOWN:
        getView().playSoundEffect(SoundEffectConstants.CLICK);
        int centerY = v.getHeight() / 2;
        int centerX = v.getWidth() / 2;
        // atan2 measures from the positive x axis with y pointing down, so adding 90 puts 0 at the
        // top. For example, a touch straight above the centre gives -90 + 90 = 0, and one to the
        // left gives 180 + 90 = 270.
        double theta = Math.atan2((double) event.getY() - centerY, (double) event.getX() - centerX) * (180 / Math.PI) + 90;
        // A touch up and to the left gives -135 + 90 = -45, which becomes 315.
        if (theta < 0)
          theta += 360;
        // Adding 0.5 before the cast rounds to the nearest whole degree.
        int direction = (int) (0.5 + theta);
        
        mActivity.sendDirection(mRotator.getId(), direction, false);
      }
      
      return false;
    }
  };
}
