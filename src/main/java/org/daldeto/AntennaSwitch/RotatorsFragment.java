/*
 * Fills the rotator button grid according to the rotator_display preference. "All" binds rotators
 * to buttons in list order once, in setRotators, up to maximum_rotators. "Shown" rebinds on each
 * updateRotators call. Any other value binds nothing here. For both "All" and "Shown",
 * updateRotators then has every AntFunc of each given config refresh its rotator selection.
 */
package org.daldeto.AntennaSwitch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RotatorsFragment extends ButtonsFragment
{
  private Rotators mRotators;
  int mMaxRotators;
  String mRotatorDisplay;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    mStation = 0;
    mIsRotators = true;
    View v = super.onCreateView(inflater, container, savedInstanceState);
    setText(getString(R.string.rotators));
    return v;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    // Grid size comes from the activity's rotator settings and is assigned before super.onAttach
    // runs.
    mColumns = ((MainActivity) activity).getRotatorColumns();
    mRows = ((MainActivity) activity).getRotatorRows();
    super.onAttach(activity);
  }
  
  public void setRotators(Rotators rotators)
  {
    mRotators = rotators;
    mRotatorDisplay = mPreferences.getString("rotator_display", "All");
    mMaxRotators = Integer.valueOf(mPreferences.getString("maximum_rotators", "5"));

    // For example, 7 rotators with maximum 5 bind rotators 0–4 to buttons 0–4.
    if (mRotatorDisplay.equals("All"))
    {
      for (int i = 0; i < Math.min(mRotators.size(), mMaxRotators); i++)
      {
        Rotator rotator = mRotators.getRotator(i);
        AFRButton button = mButtons.get(i);
        rotator.setButton(button);
        button.setRotator(rotator);
      }
    }
  }
  
  public void updateRotators(Config config1, Config config2)
  {
    boolean all = mRotatorDisplay.equals("All");
    boolean shown = mRotatorDisplay.equals("Shown");

    if (all || shown)
    {
      int buttonIndex = 0;

      if (all)
      {
        // Bindings are kept and only the flags are reset. Because this happens before the AntFunc
        // loops, any state those loops set is not wiped afterwards.
        mRotators.setInactive();
      }
      else
      {
        // "Shown" reassigns buttons from scratch, only to rotators that a radio's config uses,
        // stopping at mMaxRotators.
        mRotators.clearButtons();
        for (int i = 0; i < mRotators.size(); i++)
        {
          Rotator rotator = mRotators.getRotator(i);
          if (((config1 != null) && config1.checkRotator(rotator.getId())) || 
              ((config2 != null) && config2.checkRotator(rotator.getId())))
          {
            AFRButton button = mButtons.get(buttonIndex++);
            rotator.setButton(button);
            button.setRotator(rotator);
            if (buttonIndex == mMaxRotators)
              break;
          }
        }
      }

      // Either config may be null when that radio has none.
      if (config1 != null)
      {
        for (int i = 0; i < config1.size(); i++)
        {
          AntFunc antFunc = config1.getAntFunc(i);
          antFunc.updateRotatorSelection();
        }
      }

      if (config2 != null)
      {
        for (int i = 0; i < config2.size(); i++)
        {
          AntFunc antFunc = config2.getAntFunc(i);
          antFunc.updateRotatorSelection();
        }
      }

    }
  }
}
