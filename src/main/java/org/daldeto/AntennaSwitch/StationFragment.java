/*
 * Hosts the station button pages and the rotators page. onAttach keeps the MainActivity, which
 * onCreateView needs to read preferences that choose the layout. With "swipe" on it creates the
 * child fragments and shows them in a ViewPager through PageAdapter. Otherwise it looks up
 * fragments already declared in the chosen layout. Afterwards the activity pushes data through
 * setConfiguration, setRotators and updateRotators, which forward it to those children.
 */
package org.daldeto.AntennaSwitch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class StationFragment extends SherlockFragment {

    private ViewPager mPager;
    private PageAdapter mAdapter;
    MainActivity mActivity;
    private Station1Fragment mStation1;
    private Station2Fragment mStation2;
    private RotatorsFragment mRotators;
    private RotatorControlFragment mRotatorControl;
    private DebugLog mDebugLog;

    /**
     * Pages are packed: the count is 1 plus one for each non-null of station2 and rotators. With
     * station2 null and rotators set, mPages is 2, position 0 is station 1 and position 1 is
     * rotators. A position outside 0..2 yields null.
     */
    public static class PageAdapter extends FragmentPagerAdapter {
        Station1Fragment mStation1;
        Station2Fragment mStation2;
        RotatorsFragment mRotators;
        int mPages;
        public PageAdapter(FragmentManager fm, Station1Fragment station1, Station2Fragment station2, RotatorsFragment rotators) {
            super(fm);
            mStation1 = station1;
            mStation2 = station2;
            mRotators = rotators;
            mPages = 1;
            if (mStation2 != null) mPages++;
            if (mRotators != null) mPages++;
        }
        @Override
        public int getCount() {return mPages;}
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = mStation1;
                break;
            case 1:
                if (mStation2 != null) fragment = mStation2;
                else fragment = mRotators;
                break;
            case 2:
                fragment = mRotators;
                break;
            }
            return fragment;
        }
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        mActivity = (MainActivity)activity;
        mDebugLog = mActivity.getDebugLog();
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences prefs = mActivity.getPreferences();
        String rotatorDisplay = prefs.getString("rotator_display","All");
        boolean twoRadios = prefs.getBoolean("two_radios",false);
        boolean swipe = prefs.getBoolean("swipe",false);
        // Any value other than "None" shows rotators, including the default "All".
        boolean rotators = !rotatorDisplay.equals("None");
        boolean rotatorControl = prefs.getBoolean("rotator_control",false);
        int layout;
        // Swipe mode always uses the pager layout. Otherwise only two_radios and whether rotators
        // are shown decide the layout, since each rotator_control branch picks the same one.
        if (swipe) {
            layout = R.layout.pager;
        } else {
            if (twoRadios) {
                if (rotators) {
                    if (rotatorControl) {
                        layout = R.layout.two_radios_rotators;
                    }
                    else {
                        layout = R.layout.two_radios_rotators;
                    }
                } else {
                    if (rotatorControl) {
                        layout = R.layout.two_radios_no_rotators;
                    }
                    else {
                        layout = R.layout.two_radios_no_rotators;
                    }
                }
            }
            else
            {
                if (rotators) {
                    if (rotatorControl) {
                        layout = R.layout.one_radio_rotators;
                    }
                    else {
                        layout = R.layout.one_radio_rotators;
                    }
                } else {
                    if (rotatorControl) {
                        layout = R.layout.one_radio_no_rotators;
                    }
                    else {
                        layout = R.layout.one_radio_no_rotators;
                    }
                }
            }
        }
        View v = inflater.inflate(layout,container,false);
        FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        if (swipe) {
            mPager = (ViewPager)v.findViewById(R.id.pager);
            // All pages are added in one transaction. commitAllowingStateLoss lets it commit even
            // after state was saved, at the cost of losing the change on restore.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mStation1 = new Station1Fragment();
            fragmentTransaction.add(R.id.pager,mStation1);
            if (twoRadios) {
                mStation2 = new Station2Fragment();
                fragmentTransaction.add(R.id.pager,mStation2);
            }
            if (rotators) {
                mRotators = new RotatorsFragment();
                fragmentTransaction.add(R.id.pager,mRotators);
            }
            fragmentTransaction.commitAllowingStateLoss();
            // Gets the same instances; station2 and rotators stay null when their preferences are
            // off.
            mAdapter = new PageAdapter(fragmentManager,mStation1,mStation2,mRotators);
            // There are at most three pages, so a limit of two on each side keeps every page alive
            // while swiping.
            mPager.setOffscreenPageLimit(2);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(0);
        }
        else {
            // A field is null when the inflated layout holds no fragment with that id.
            mStation1 = (Station1Fragment)fragmentManager.findFragmentById(R.id.station1_buttons);
            mStation2 = (Station2Fragment)fragmentManager.findFragmentById(R.id.station2_buttons);
            mRotators = (RotatorsFragment)fragmentManager.findFragmentById(R.id.rotators_buttons);
            mRotatorControl = null;
        }
        return v;
    }
    
    /**
     * Station 1 goes to the first page and any other number to station 2. Callers must pass 2 only
     * when a second station fragment exists.
     */
    void setConfiguration(Config config,int station) {
        if (station == 1) {
            mStation1.setConfiguration(config);
        } else {
            mStation2.setConfiguration(config);
        }        
    }
    
    /**
     * Ignored when no rotators page exists; updateRotators behaves the same way.
     */
    public void setRotators( Rotators rotators ) {
        if (mRotators != null ) {
            mRotators.setRotators(rotators);
        }
    }
    
    void updateRotators(Config config1,Config config2) {
        if ( mRotators != null ) {
            mRotators.updateRotators(config1,config2);
        }
    }
    
    RotatorControlFragment getRotatorControlFragment() {
        return mRotatorControl;
    }
}
