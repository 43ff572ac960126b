/*
 * Button page for the first station. It sets the shared ButtonsFragment fields to station 1
 * without rotators and copies the grid size from MainActivity, then lets the base class build the
 * view.
 */
package org.daldeto.AntennaSwitch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Station1Fragment extends ButtonsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStation = 1;
        mIsRotators = false;
        mColumns = mActivity.getColumns();
        mRows = mActivity.getRows();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Filled before super.onAttach, so the grid size is already set when the base attach code
		// runs.
		mColumns = ((MainActivity)activity).getColumns();
		mRows = ((MainActivity)activity).getRows();
		super.onAttach(activity);		
	}
}
