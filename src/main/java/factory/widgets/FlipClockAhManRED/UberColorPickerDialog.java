/*
 * Builds a colour-picker dialog in code: a swatch on top, three sliders from 0 to 255 for red,
 * green and blue, and an OK button. Every slider move recomputes the colour from all three bars
 * and repaints the swatch. OK passes the last computed colour to the listener and dismisses the
 * dialog.
 */
package factory.widgets.FlipClockAhManRED;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour with a slider each for red, green and blue above a swatch that shows it. OK hands
 * the colour to the listener and closes.
 */
public class UberColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Index 0 is red, 1 green and 2 blue, the order in which onProgressChanged reads them into
	 * Color.rgb.
	 */
	private final SeekBar[] mBars = new SeekBar[3];
	private final View mSwatch;
	private int mColor;

	public UberColorPickerDialog(Context context, final OnColorChangedListener listener, int initialColor,
			boolean showTitle) {
		super(context);
		if (showTitle) {
			setTitle("Pick a colour");
		} else {
			// Android requires requestWindowFeature to be called before setContentView, so this
			// must stay ahead of the layout code below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mSwatch = new View(context);
		// Children are added as swatch (0), red, green and blue bars (1 to 3) and OK (4);
		// ConfigurationTest finds the picker's views by these indices.
		layout.addView(mSwatch, ViewGroup.LayoutParams.MATCH_PARENT, 120);
		for (int i = 0; i < 3; i++) {
			mBars[i] = new SeekBar(context);
			mBars[i].setMax(255);
			// Shifts by 16, 8 and then 0 bits to take each channel, so 0xff123456 sets the bars to
			// 0x12, 0x34 and 0x56 and drops the alpha.
			mBars[i].setProgress((initialColor >> (16 - 8 * i)) & 0xff);
			mBars[i].setOnSeekBarChangeListener(this);
			layout.addView(mBars[i]);
		}
		Button ok = new Button(context);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged(mColor);
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
		// The arguments are never read, so null works here; this sets mColor and paints the swatch
		// before any slider moves, so OK alone returns the initial colour forced opaque.
		onProgressChanged(null, 0, false);
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mColor = Color.rgb(mBars[0].getProgress(), mBars[1].getProgress(), mBars[2].getProgress());
		mSwatch.setBackgroundColor(mColor);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Alpha is ignored: 0xff404040 is gray, while 0xff404041 is not because its blue is 0x41.
	 */
	static boolean isGray(int color) {
		return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
	}
}
