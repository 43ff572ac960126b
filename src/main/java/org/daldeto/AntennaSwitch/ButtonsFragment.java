/*
 * Shows one station's antennas and functions as a grid of mColumns × mRows AFRButtons and turns
 * taps on them into change requests sent through MainActivity. The grid size and station number
 * must already be in the fields when onCreateView builds the buttons. Text size, button height and
 * row/column transposition are read from preferences at that point. setConfiguration then clears
 * every button and places the Config's entries in two passes: entries with a valid cell first,
 * then the rest in the remaining free buttons. Click and long-click handlers read the activity's
 * TX/RX mode toggles, send the request, select a rotator if the button has one, and clear the
 * toggles so each mode applies to one click only.
 */
package org.daldeto.AntennaSwitch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class ButtonsFragment extends SherlockFragment
{
    protected ArrayList<AFRButton> mButtons;
    protected Config mConfig;
    protected MainActivity mActivity;
    protected TextView mTextView;
    protected GridView mGridView;

    /**
     * These must hold the grid size before onCreateView; with 0 rows or columns no buttons are
     * created.
     */
    protected int mColumns;
    protected int mRows;
    protected int mStation;
    protected boolean mIsRotators;
    protected SharedPreferences mPreferences;
    protected boolean mTranspose;

    private Rotators mRotators;
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    private DebugLog mDebugLog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.buttons, container, false);
        
        mTextView = (TextView) v.findViewById(R.id.text_buttons);
        mGridView = (GridView) v.findViewById(R.id.grid_buttons);
        
        // These checks only take effect when assertions are enabled.
        assert mTextView != null;
        assert mGridView != null;
        assert mActivity != null;
        
        mPreferences = mActivity.getPreferences();
        mDebugLog = mActivity.getDebugLog();
        mRotators = mActivity.getRotators();

        // The preferences are stored as strings, so a non-numeric value makes Integer.valueOf
        // throw NumberFormatException; "120" means 120% of the default text size.
        int textAdjustment = Integer.valueOf(mPreferences.getString("text_size", "100"));
        int height  = Integer.valueOf(mPreferences.getString("height", "100"));
        mTranspose = mPreferences.getBoolean("transpose", false);
        
        mButtons = new ArrayList<AFRButton>();
        for (int i = 0; i < mColumns * mRows; i++)
        {
            // Create buttons
            AFRButton button = new AFRButton(mActivity, height);
            button.setOnClickListener(mListener);
            button.setOnLongClickListener(mLongListener);
            button.setDebug(mDebugLog);
            // Ids are station × 100 + index, e.g. station 2, index 5 gives 205, so ids stay
            // distinct across stations only while a grid has fewer than 100 buttons.
            button.setId(mStation * 100 + i);
            if(textAdjustment != 100)
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getTextSize() * textAdjustment / 100);
            mButtons.add(button);
        }
        mGridView.setNumColumns(mColumns);
        mGridView.setAdapter(new CustomAdapter(mButtons));

        return v;
    }

    /**
     * Set the text label above the antenna buttons
     */
    protected void setText(String s)
    {
        if (mTextView != null)
        {
            mTextView.setText(s);
        }
    }
    
    /**
     * Needs onCreateView to have run, since it uses mButtons and mActivity.
     */
    void setConfiguration(Config configuration)
    {
        // Drops the previous config's button links so its AntFuncs no longer point at reused
        // buttons.
        if(mConfig != null)
            mConfig.clear();
        mConfig = configuration;
        String s = mActivity.getString(R.string.radio) + " "
                + configuration.getRadio() + " [ "
                + configuration.getLowerFrequency()
                + " - " + configuration.getUpperFrequency() + " ]";
        setText(s);
        // The new config is cleared too, so getButton() != null in the second pass only means
        // "placed in this call", even if this config was shown before.
        mConfig.clear();
        // Every button starts hidden and disabled, and buttons that receive no entry stay that
        // way.
        for(int i = 0; i < mButtons.size(); i++)
        {
            mButtons.get(i).clear();
        }
        
        //First pass, put fixed position buttons in place
        for (int i = 0; i < mConfig.size(); i++)
        {
            AntFunc af = mConfig.getAntFunc(i);
            int row = af.getRow();
            int column = af.getColumn();
            // Transposing swaps the axes: row 1, column 3 is placed at row 3, column 1.
            if(mTranspose)
            {
                int t = row;
                row = column;
                column = t;
            }
            // Cells outside the grid, including the -1 default, are left for the second pass.
            if((row >= 0) && (row < mRows) && (column >= 0) &&
                    (column < mColumns))
            {
                // Row-major index: with 4 columns, row 1, column 2 is button 6. If two entries
                // name the same cell, the later one takes the button.
                int j = mColumns * row + column;
                AFRButton button = mButtons.get(j);
                button.setAntFunc(af);
                af.setButton(button);
                af.setRotators(mRotators);
            }
        }
        
        // Second pass, put other buttons in remaining spaces
        for (int i = 0; i < mConfig.size(); i++)
        {
            AntFunc af = mConfig.getAntFunc(i);
            if(af.getButton() != null)
                continue;
            // An entry takes the first empty button in index order; when none is left it stays
            // without a button and is not shown.
            for(int j = 0; j < mButtons.size(); j++)
            {
                AFRButton button = mButtons.get(j);
                if(button.getAntFunc() == null)
                {
                    button.setAntFunc(af);
                    af.setButton(button);
                    af.setRotators(mRotators);
                    break;
                }
            }
        }
    }
    
    View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int change;
            AFRButton button = ((AFRButton) v);
            AntFunc af = button.getAntFunc();
            if(mDebugLog != null)
                mDebugLog.log("Button " + button.getId() + " clicked");
            if(af != null)
            {
                if (af.isAntenna())
                {
                    // Both sides start as no-op and are only changed by the rules below.
                    int tx = Protocol.ANTENNA_CHANGE_NO_OPERATION;
                    int rx = Protocol.ANTENNA_CHANGE_NO_OPERATION;
                    // Additive antenna: a selected level is sent as a deselect and an available
                    // one as a select. With RX pressed, only the RX level is looked at. With no
                    // current level, no change is sent.
                    if (af.isAdditive())
                    {
                        if(mActivity.isRXPressed())
                        {
                            if (af.getRx() == Protocol.ANTENNA_STATUS_SELECTED)
                                rx = Protocol.ANTENNA_CHANGE_ADDITIVE_DESELECT;
                            else if (af.getRx() == Protocol.ANTENNA_STATUS_AVAILABLE)
                                rx = Protocol.ANTENNA_CHANGE_ADDITIVE_SELECT;
                        }
                        else
                        {
                            // A TX status of selected or available decides both sides together; RX
                            // is only consulted when TX is neither.
                            if (af.getTx() == Protocol.ANTENNA_STATUS_SELECTED)
                            {
                                tx = Protocol.ANTENNA_CHANGE_ADDITIVE_DESELECT;
                                rx = Protocol.ANTENNA_CHANGE_ADDITIVE_DESELECT;
                            }
                            else if (af.getTx() == Protocol.ANTENNA_STATUS_AVAILABLE)
                            {
                                tx = Protocol.ANTENNA_CHANGE_ADDITIVE_SELECT;
                                rx = Protocol.ANTENNA_CHANGE_ADDITIVE_SELECT;
                            }
                            else if (af.getRx() == Protocol.ANTENNA_STATUS_SELECTED)
                                rx = Protocol.ANTENNA_CHANGE_ADDITIVE_DESELECT;
                            else if (af.getRx() == Protocol.ANTENNA_STATUS_AVAILABLE)
                                rx = Protocol.ANTENNA_CHANGE_ADDITIVE_SELECT;
                        }
                    }
                    else
                    {
                        // A non-additive antenna requests an exclusive selection on both sides.
                        rx = Protocol.ANTENNA_CHANGE_EXCLUSIVE_SYSTEM;
                        tx = Protocol.ANTENNA_CHANGE_EXCLUSIVE_SYSTEM;
                    }
                    // TX/RX modes limit the request to one side; both pressed sends no change.
                    if (mActivity.isTXPressed())
                        rx = Protocol.ANTENNA_CHANGE_NO_OPERATION;
                    if (mActivity.isRXPressed())
                        tx = Protocol.ANTENNA_CHANGE_NO_OPERATION;
                    // The request is sent even when both sides ended up as no-op, e.g. with TX and
                    // RX modes both on.
                    mActivity.sendAntenna(af.getStation(), af.getRadio(),
                            af.getId(), tx, rx);
                }
                else
                {
                    // A momentary function sends a select only while it is available. Other
                    // functions send a deselect when selected, a select when available, and
                    // otherwise no change.
                    if(af.isMomentary())
                    {
                        if(af.getTx() == Protocol.ANTENNA_STATUS_AVAILABLE)
                            change = Protocol.FUNCTION_CHANGE_SELECT;
                        else
                            change = Protocol.FUNCTION_CHANGE_NO_OPERATION;
                    }
                    else if(af.getTx() == Protocol.ANTENNA_STATUS_SELECTED)
                        change = Protocol.FUNCTION_CHANGE_DESELECT;
                    else if(af.getTx() == Protocol.ANTENNA_STATUS_AVAILABLE)
                        change = Protocol.FUNCTION_CHANGE_SELECT;
                    else
                        change = Protocol.FUNCTION_CHANGE_NO_OPERATION;
                    mActivity.sendFunction(af.getStation(), af.getRadio(),
                            af.getId(), change);
                }
            }
            
            // Independently of any antenna or function, a button linked to a rotator makes it the
            // controlled rotator.
            Rotator rotator = button.getRotator();
            if(rotator != null)
                mActivity.setRotatorControl(rotator);
            // The TX/RX modes last for one click only.
            mActivity.clearTxRxPressed();
        }
    };
    View.OnLongClickListener mLongListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            AFRButton button = ((AFRButton) v);
            AntFunc af = button.getAntFunc();
            if(mDebugLog != null)
                mDebugLog.log("Button " + button.getId() + " long-clicked");
            // The click sound is played here for the long press itself.
            getView().playSoundEffect(SoundEffectConstants.CLICK);
            if(af != null)
            {
                if (af.isAntenna())
                {
                    // A long click requests an exclusive selection on both sides, limited by the
                    // TX/RX modes as for a click.
                    int tx = Protocol.ANTENNA_CHANGE_EXCLUSIVE_ALL;
                    int rx = Protocol.ANTENNA_CHANGE_EXCLUSIVE_ALL;
                    if (mActivity.isTXPressed())
                        rx = Protocol.ANTENNA_CHANGE_NO_OPERATION;
                    if (mActivity.isRXPressed())
                        tx = Protocol.ANTENNA_CHANGE_NO_OPERATION;
                    mActivity.sendAntenna(af.getStation(), af.getRadio(),
                            af.getId(), tx, rx);
                }
                else
                {
                    // Long clicks on non-alternate functions send nothing.
                    if(af.isAlternate())
                    {
                        // An alternate function gets the alternate change unless it is unavailable.
                        if(af.getTx() != Protocol.ANTENNA_STATUS_UNAVAILABLE)
                            mActivity.sendFunction(af.getStation(), af.getRadio(),
                                    af.getId(), Protocol.FUNCTION_CHANGE_ALTERNATE);
                    }
                }
            }
            Rotator rotator = button.getRotator();
            if(rotator != null)
                mActivity.setRotatorControl(rotator);
            mActivity.clearTxRxPressed();
            // Returning true consumes the long press, so the normal click handler does not also
            // run.
            return true;
        }
    };
}
