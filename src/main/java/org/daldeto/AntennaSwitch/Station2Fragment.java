/*
 * Button page for the second station. Android calls onAttach before onCreateView, so the grid size
 * copied from MainActivity is set by the time super.onCreateView runs with station 2.
 */
package org.daldeto.AntennaSwitch;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Station2Fragment extends ButtonsFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mStation = 2;
        mIsRotators = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
    @Override
    public void onAttach(Activity activity) {
		mColumns = ((MainActivity)activity).getColumns();
		mRows = ((MainActivity)activity).getRows();
		super.onAttach(activity);
    }
}
