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
  String mRotatorType;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // These are set before calling the base class so they are in place when it builds the view.
    mStation = 0;
    mRotator = true;
    View v = super.onCreateView(inflater, container, savedInstanceState);
    setText(getString(R.string.rotators));
    return v;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    // The grid size is set before the base onAttach runs.
    mColumns = ((MainActivity) activity).getRotatorColumns();
    mRows = ((MainActivity) activity).getRotatorRows();
    super.onAttach(activity);
  }
  
  public void setRotators(Rotators rotators)
  {
    mRotators = rotators;
    mRotatorType = mPreferences.getString("rotator_display", "All");
    // Integer.valueOf throws on a value that is not a number.
    mMaxRotators = Integer.valueOf(mPreferences.getString("maximum_rotators", "5"));

    if (mRotatorType.equals("All"))
    {
      // Rotators are given buttons in list order, up to the limit; mButtons must hold at least
      // that many.
      for (int i = 0; i < Math.min(mRotators.size(), mMaxRotators); i++)
      {
        Rotator rotator = mRotators.getRotator(i);
        AFRButton button = mButtons.get(i);
        rotator.setButton(button);
        button.setRotator(rotator);
      }
    }
  }
  
  public void updateRotators(Config tx, Config rx)
  {
    boolean all = mRotatorType.equals("All");
    boolean shown = mRotatorType.equals("Shown");

    // Any other display setting leaves the buttons unchanged.
    if (all || shown)
    {
      int cfgIndex = 0;

      if (all)
      {
        // "All" keeps the fixed button assignment and only resets the active and selected state.
        mRotators.setInactive();
      }
      else
      {
        // "Shown" reassigns buttons from scratch, only to rotators that the TX or RX config uses,
        // stopping at mMaxRotators.
        mRotators.clearButtons();
        for (int i = 0; i < mRotators.size(); i++)
        {
          Rotator rotator = mRotators.getRotator(i);
          if (((tx != null) && tx.checkRotator(rotator.getId())) || 
              ((rx != null) && rx.checkRotator(rotator.getId())))
          {
            AFRButton button = mButtons.get(cfgIndex++);
            rotator.setButton(button);
            button.setRotator(rotator);
            if (cfgIndex == mMaxRotators)
              break;
          }
        }
      }

      // Selection is rebuilt after the reset above, so only the current configs mark rotators
      // active.
      if (tx != null)
      {
        for (int i = 0; i < tx.size(); i++)
        {
          AntFunc antFunc = tx.getAntFunc(i);
          antFunc.updateRotatorSelection();
        }
      }

      if (rx != null)
      {
        for (int i = 0; i < rx.size(); i++)
        {
          AntFunc antFunc = rx.getAntFunc(i);
          antFunc.updateRotatorSelection();
        }
      }

    }
  }
}
