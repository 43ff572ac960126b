package org.daldeto.AntennaSwitch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Text set before the view exists is held and applied when the view is created.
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
            // Cleared so the held text is applied once.
            mTextString = null;
        }
		return v;
	}
	
	public void setText( String text ) {
        // Before the view exists, only the last text given is kept.
        if ( mTextView != null ) mTextView.setText(text);
        else mTextString = text;
	}

}
