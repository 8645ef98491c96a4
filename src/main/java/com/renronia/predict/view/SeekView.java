/*
 * Inflates a title, a progress label and a seek bar into this view, and keeps the label showing
 * "(n)" as the bar moves. The bar's value is loaded from and saved to preferences under a caller
 * key or a key built from a type number. It can also be mapped to a single character from a fixed
 * symbol table.
 */
package com.renronia.predict.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmebex.core.util.PreferenceHelper;
import com.renronia.predict.R;

public class SeekView extends RelativeLayout implements
		SeekBar.OnSeekBarChangeListener {
	protected TextView titleView;
	protected TextView progressView;
	protected SeekBar seekBar;

	public SeekView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		// Inflation must come first, since the lookups below find the inflated children.
		LayoutInflater.from(getContext()).inflate(R.layout.seek_view, this,
				true);

		titleView = (TextView) getRootView().findViewById(R.id.seek_title);
		progressView = (TextView) getRootView().findViewById(R.id.seek_progress);
		seekBar = (SeekBar) getRootView().findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(this);
		}
	}

	public void setTitle(String text) {
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	public String getSeekS100Value() {
		// Progress is reduced modulo 100 before the lookup, so 105 selects index 5; with no bar
		// the result is "".
		return seekBar != null ? symbolAt(seekBar.getProgress() % 100) : "";
	}

	public void loadProbability(String saveKey) {
		// A missing key loads 50, the default passed here.
		int value = PreferenceHelper.getInstance().getIntOrDefault(saveKey, 50);
		if (seekBar != null) {
			seekBar.setProgress(value);
		}
		if (progressView != null) {
			// Written directly, in the same "(n)" format that updateProgressText uses.
			progressView.setText("(" + value + ")");
		}
	}
	  
    public void loadProbability(int type)
    {
        // Load and save build the key the same way, so type 3 gives the prefix followed by 3. The
        // two prefixes must stay identical.
        loadProbability("key_seek_predict_probability_prefix_" + type);
    }
    
    public void saveProbability(String saveKey)
    {
    	if (seekBar != null) {
			PreferenceHelper.getInstance().putInt(saveKey,
				seekBar.getProgress());
		}
    }
    
    public void saveProbability(int type)
    {
        saveProbability("key_seek_predict_probability_prefix_" + type);
    }

    private void updateProgressText()
    {
        if (progressView != null && seekBar != null)
        {
            int progress = seekBar.getProgress();
            progressView.setText("("+ progress + ")");
        }
    }
    
    // 100个符号，按进度取值
    private String getS100()
    {
        return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=\u0153\u2211\u00ae\u2020\u00a5\u00f8\u03c0\u00e5\u00df\u2202\u0192\u00a9\u02d9\u2206\u02da\u00ac\u03a9\u2248\u00e7\u221a\u222b\u00b5\u2264";
    }
    
    private String symbolAt(int index)
    {
        String s100 = getS100();
        
        String value = "";
        // An index outside the table gives "" instead of throwing.
        if (s100 != null && index < s100.length() && index >= 0)
        {
            value = s100.substring(index, index + 1);
        }
        
        return value;
    }
    
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Refreshes the label on every change, whether or not the user made it.
		updateProgressText();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
