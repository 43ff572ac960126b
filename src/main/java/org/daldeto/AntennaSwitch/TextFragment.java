package org.daldeto.AntennaSwitch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The text is held, so a view created later, or again, shows the last text set.
 */
public class TextFragment extends SherlockFragment {
    TextView mTextView;
    String mTextString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.text,container,false);
        mTextView = (TextView)v.findViewById(R.id.text);
		// Checked only when assertions are enabled.
		assert mTextView != null;
        if (mTextString != null) {
            mTextView.setText(mTextString);
        }
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mTextView = null;
	}
	
	public void setText( String text ) {
        // The last text given is kept for a view created later.
        mTextString = text;
        if ( mTextView != null ) mTextView.setText(text);
	}

}
