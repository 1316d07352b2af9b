/*
 * Draws a parking button as two centred text lines over the normal button background: the park
 * name in regular type near the top and a bold statistic line below it. setColorButtonParking
 * fills both strings and picks the background colour from a ParkingItem and the current-parking
 * data in Core. onDraw truncates and shrinks the text to fit the button. Clicks are throttled
 * through a static timestamp shared by all ParkButton instances.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.misc.ParkingItem;
import ru.zenrenix.www.utils.Utils;

public class ParkButton extends Button {

	/**
	 * One Paint serves both lines; onDraw resets its size and typeface before drawing each.
	 */
	private Paint paint;
	private String parkName = "";
	private String parkStat = "";
	/**
	 * Static, so a click on any ParkButton blocks clicks on every ParkButton for the next 500 ms.
	 */
	private static long lastClickTime;

	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight();

		// save and restore keep the narrowed clip from affecting anything drawn after this method.
		canvas.save();

		Rect b = canvas.getClipBounds();
		// Trims a twentieth of the width from each side so the text stays off the edges: a 200 px
		// clip becomes 10 to 190.
		b.left += b.width() / 20;
		b.right -= b.width() / 20;
		canvas.clipRect(b);

		// Integer division: a height of 80 gives a 20 px name size.
		paint.setTextSize(h / 4);
		paint.setTypeface(Typeface.DEFAULT);
		String shownName = parkName;
		// In portrait, names longer than 12 characters keep 10 characters plus "..". In landscape,
		// names longer than 20 keep 18 characters plus "..". Shorter names, and other
		// orientations, are drawn in full.
		if(parkName.length()>12 && Core.getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			shownName = parkName.substring(0, 10)+"..";
		} else if(parkName.length()>20 && Core.getMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			shownName = parkName.substring(0, 18)+"..";
		}

			if(paint.measureText(shownName) >= b.width())
			{
				// The step is fixed from the starting size, for example 20 / 11.3 ≈ 1.77. The loop
				// stops when the text fits, when the size reaches 10 or less, or when one more
				// step would make it non-positive, so the text can still overflow the clip.
				float indexChange = paint.getTextSize()/11.3f;
				while(paint.measureText(shownName) >= b.width() && paint.getTextSize() > 10 && !(paint.getTextSize() - indexChange <=0))
				{
					paint.setTextSize(paint.getTextSize()-indexChange);
				}
			}

		// With centre alignment, x = w/2 centres the text; the baseline sits at h/2 - h/5, which
		// is 24 for h = 80.
		canvas.drawText(shownName, w / 2, h / 2 - h / 5, paint);
		paint.setTextSize(h / 2);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		if(paint.measureText(parkStat) >= b.width())
		{
			float indexChange = paint.getTextSize()/11.3f;
			while(paint.measureText(parkStat) >= b.width() && paint.getTextSize() > 10 && !(paint.getTextSize() - indexChange <=0))
			{
				paint.setTextSize(paint.getTextSize()-indexChange);
			}
		}



		// The baseline is at h - h/5, which is 64 for h = 80, below the name line.
		canvas.drawText(parkStat, w / 2, h - h / 5, paint);

		canvas.restore();
	}


	public ParkButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ParkButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ParkButton(Context context) {
		super(context);

		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		Utils.setButtonColor(this,Enums.ButtonColorEnum.simple);
		// The text colour follows the day or night theme at construction time and is not changed
		// afterwards.
		paint.setColor(Preferences.isDayTheme() ? 0xFF323232 : 0xFFFBFBFB);
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public void setParkStat(String parkStat) {
		this.parkStat = parkStat;
	}

	public void setParkColor(Enums.ParkColor color) {
		// CurrentPark, and any value not listed here, falls to the default blue.
		switch (color) {
			case NoParking:
			case NoOrders:
				Utils.setButtonColor(this,Enums.ButtonColorEnum.simple);
				break;
			case HasOrdersNoCars:
				Utils.setButtonColor(this,Enums.ButtonColorEnum.green);
				break;
			case HasOrdersAndCars:
				Utils.setButtonColor(this,Enums.ButtonColorEnum.yellow);
				break;
			default:
				Utils.setButtonColor(this,Enums.ButtonColorEnum.blue);
				break;
		}

		refreshDrawableState();
	}

    @Override
    public boolean performClick() {

        long uptime = SystemClock.uptimeMillis();
        // A click less than 500 ms after the last accepted one returns false and does nothing.
        if (uptime  - lastClickTime > 500) {
            lastClickTime  = uptime;

            return super.performClick();
        }
        return false;
    }

    public void setColorButtonParking(ParkingItem parking){
        setTag(parking);
        setParkName(parking.name);

        if (parking.id == Core.getInstance().getMyCurrentParking()) {
            // The current parking gets a multiply colour filter on its background, on top of the
            // colour chosen below.
            this.getBackground().setColorFilter(Color.rgb(146, 249, 255), PorterDuff.Mode.MULTIPLY);
            if (Core.getInstance().getMyParkingPosition() != -1) {
                // The stat line reads position#cars:orders, so position 3 with 5 cars and 2 orders
                // gives "3#5:2". Without a position (-1) it is just "5:2", and the button turns
                // yellow.
                setParkStat(Core.getInstance().getMyParkingPosition() + "#" + parking.carsCount + ":" + parking.orders.length);
                setParkColor(Enums.ParkColor.CurrentPark);
            } else {
                setParkStat(parking.carsCount + ":" + parking.orders.length);
                setParkColor(Enums.ParkColor.HasOrdersAndCars);
            }
        } else {
            setParkStat(parking.carsCount + ":" + parking.orders.length);
            // With zero orders setParkColor is not called, so the button keeps whatever colour it
            // already had.
            if (parking.orders.length > 0 && parking.carsCount == 0)
                setParkColor(Enums.ParkColor.HasOrdersNoCars);
            else if (parking.orders.length > 0)
                setParkColor(Enums.ParkColor.HasOrdersAndCars);
        }
    }

}
