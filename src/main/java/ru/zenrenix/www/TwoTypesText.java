/*
 * Builds styled text from two kinds of content. Plain "first" text is appended to a StringBuilder.
 * "Second" text is also appended, but its start and end offsets are recorded as a Selection, with
 * an optional color and small-text flag. getSpannable() applies a base style to the whole string,
 * then a selection style and any color span to each range. Day/night theme and font-size
 * preferences are read when getSpannable() runs, not when the text is added.
 */
package ru.zenrenix.www;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import java.util.ArrayList;

public class TwoTypesText {
	private Context context = null;
	private StringBuilder sb = new StringBuilder();
	private ArrayList<Selection> sels = new ArrayList<Selection>();
	/**
	 * Chooses large or medium style for ranges not flagged small; the default is large.
	 */
	private boolean useLargeSeletionText = true;
	/**
	 * Forces day styles regardless of the theme preference.
	 */
	private boolean useOnlyDayTheme = false;

	/**
	 * Offsets into sb, begin inclusive and end exclusive; a color of 0 means no color span.
	 */
	private class Selection {
		int begin;
		public int end;
		public int color = 0;
		boolean smallText = false;
	}

	public TwoTypesText(Context context) {
		this.context = context;
	}

	/**
	 * @param useLargeSeletionText
	 *            - large or small selection text, depending on the parameter
	 */

	public TwoTypesText(Context context, boolean useLargeSeletionText) {
		this.context = context;
		setSecondType(useLargeSeletionText);
	}

	/**
	 * Ranges flagged small always get the medium style. Other ranges get a large style, normal or
	 * big font per preference, when useLargeSeletionText is set, and medium otherwise.
	 */
	private int getStyleSeletionText(boolean smallText) { // set style
															// selection texts
		if (smallText) {
			return isUseDayThene() ? R.style.MediumTextAppNorm_secDay : R.style.MediumTextAppNorm_secNight;
		}

		if (useLargeSeletionText) {
			if (Preferences.isNormFontTheme()) {
				return isUseDayThene() ? R.style.LargeTextAppNorm_secDay : R.style.LargeTextAppNorm_secNight;
			} else {
				return isUseDayThene() ? R.style.LargeTextAppBig_secDay : R.style.LargeTextAppBig_secNight;
			}
		}

		return isUseDayThene() ? R.style.MediumTextAppNorm_secDay : R.style.MediumTextAppNorm_secNight;
	}

	private int getStyleText() { // set style text

		if (Preferences.isNormFontTheme()) {
			return isUseDayThene() ? R.style.SmallTextAppNorm_secDay : R.style.SmallTextAppNorm_secNight;
		} else {
			return isUseDayThene() ? R.style.SmallTextAppBig_secDay : R.style.SmallTextAppBig_secNight;
		}
	}

	private boolean isUseDayThene() {
		return Preferences.isDayTheme() || useOnlyDayTheme;
	}

	public void setSecondType(boolean useLargeSeletionText) {
		this.useLargeSeletionText = useLargeSeletionText;
	}

	public void setUseOnlyDayTheme(boolean useOnlyDayTheme) {
		this.useOnlyDayTheme = useOnlyDayTheme;
	}

	public void br() {
		sb.append("\n");
	}

	/**
	 * i is a string resource id.
	 */
	public void addFirst(int i) {
		sb.append(context.getString(i));
	}

	public void addFirst(String text) {
		sb.append(text);
	}

	public void addFirstWithOneCarryInStart(int i) { // add title menu with
														// carry-transferred in
														// the beginning
		addFirstWithOneCarryInStart(context.getString(i));
	}

	public void addFirstWithColon(String text) { // add title menu with colon in
													// the end demo: text:
		sb.append(text).append(":");
	}

	public void addFirstWithOneCarryInStart(String text) { // add to the onset
															// string additional
															// line
		sb.append("\n").append(text);
	}

	public void addFirstWithOneCarry(int resid) {
		sb.append("\n").append(context.getString(resid)).append("\n");
	}

	void addFirstWithCarryСolon(int resid) {
		sb.append("\n").append("\n").append(context.getString(resid)).append(":").append("\n");
	}

	/**
	 * Adds a colored range flagged small, not plain text.
	 */
	public void addFirst(String str, int color) {
		addSecond(str, color, true);
	}

	public void addSecond(String str) { // second text, default color
		addSecond(str, 0);
	}

	public void addSecond(int i) {
		addSecond(context.getString(i), 0);
	}

	void addSecond(String str, int color) {
		addSecond(str, color, false);
	}

	public void addSecond(String str, boolean smallText) { // second text, default color
		addSecond(str, 0, smallText);
	}

	/**
	 * Offsets are taken before and after the append: with 5 characters already in sb, adding "abc"
	 * records the range 5 to 8.
	 */
	private void addSecond(String str, int color, boolean smallText) {
		Selection sel = new Selection();
		sel.begin = sb.length();
		sb.append(str);
		sel.end = sb.length();
		sel.color = color;
		sel.smallText = smallText;
		sels.add(sel);
	}

	void addWarning(String str) {
		addSecond(str, context.getResources().getColor(R.color.red), false);
		// The line breaks are appended after end is recorded, so they fall outside the red range.
		sb.append("\n").append("\n");
	}

	public void addSecondOnBlue(String str) { // second text blue color
		// The blue, green and red variants all flag their range as small.
		addSecond(str, context.getResources().getColor(R.color.test_blue), true);
	}

	public void addSecondOnGreen(String str) { // second green color
		addSecond(str, context.getResources().getColor(R.color.c_green_price), true);
	}

	public void addSecondOnRed(String str) { // second text red color
		addSecond(str, context.getResources().getColor(R.color.red), true);
	}

	public Spannable getSpannable() {
		int i;
		Spannable spannable = new SpannableString(sb.toString());

		// Without a context no style spans can be built, so the text is returned unstyled.
		if (context == null || sels == null) {
			return spannable;
		}

		// The base style covers the whole text; each range then gets its own appearance span on
		// top.
		spannable.setSpan(new TextAppearanceSpan(context, getStyleText()), 0, spannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		for (i = 0; i < sels.size(); i++) {
			spannable.setSpan(new TextAppearanceSpan(context, getStyleSeletionText(sels.get(i).smallText)),
					sels.get(i).begin, sels.get(i).end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Color 0 is the default from addSecond(String) and addSecond(int), and it adds no
			// color span.
			if (sels.get(i).color != 0) {
				spannable.setSpan(new ForegroundColorSpan(sels.get(i).color), sels.get(i).begin, sels.get(i).end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return spannable;
	}
}
