/*
 * Draws a round button with a shadow and an optional centred icon, and adds it to the activity's
 * content FrameLayout. Builder collects the icon, colour, gravity and margins in dp. create()
 * scales them by screen density, adds the view hidden as a fixed 56 dp square, and returns it;
 * showFloatingActionButton makes it visible. Pressing only lowers its alpha, and click handling is
 * left to the base View, so setOnClickListener works as for any view.
 */
package ru.zenrenix.www.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Круглая плавающая кнопка поверх содержимого активити (например, "добавить" в списках).
 * Создаётся через Builder, который кладёт её в корневой FrameLayout активити скрытой;
 * showFloatingActionButton() её показывает.
 */
public class FloatingActionButton extends android.view.View {

	private static final int SIZE_DP = 56;
	private static final int SHADOW_DP = 2;

	private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * May stay null; onDraw then draws only the two circles.
	 */
	private Drawable drawable;

	public FloatingActionButton(Context context) {
		super(context);
		setClickable(true);
		buttonPaint.setStyle(Paint.Style.FILL);
		buttonPaint.setColor(Color.RED);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setColor(Color.argb(60, 0, 0, 0));
	}

	void setButtonColor(int color) {
		buttonPaint.setColor(color);
		invalidate();
	}

	void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		invalidate();
	}

	/** Показать кнопку. */
	public void showFloatingActionButton() {
		setVisibility(VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float shadow = SHADOW_DP * getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius leaves room for the shadow; e.g. 56 dp at density 2 is 112 px, the shadow is
		// 4 px, so the radius is 52 px.
		float radius = Math.min(getWidth(), getHeight()) / 2f - shadow;
		if (radius <= 0)
			return;

		// The shadow is the same circle shifted down by half the shadow size, drawn first so the
		// button covers most of it.
		canvas.drawCircle(cx, cy + shadow / 2, radius, shadowPaint);
		canvas.drawCircle(cx, cy, radius, buttonPaint);

		if (drawable != null) {
			// A drawable without an intrinsic size, such as a plain colour, falls back to the
			// radius.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) radius;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) radius;
			// Значок не выходит за круг кнопки.
			float scale = Math.min(1f, radius * 1.2f / Math.max(w, h));
			// Example: radius 52 and a 96 px icon give scale min(1, 62.4/96) = 0.65, so the bounds
			// are 62×62 px around the centre; small icons are never enlarged.
			int dw = (int) (w * scale / 2);
			int dh = (int) (h * scale / 2);
			drawable.setBounds((int) cx - dw, (int) cy - dh, (int) cx + dw, (int) cy + dh);
			drawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only alpha changes here; returning super's result keeps the click handling enabled by
		// setClickable(true).
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setAlpha(0.7f);
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			setAlpha(1f);
		return super.onTouchEvent(event);
	}

	public static class Builder {
		private final Activity activity;
		private Drawable drawable;
		private int buttonColor = Color.RED;
		private int gravity = Gravity.BOTTOM | Gravity.RIGHT;
		private int marginLeft, marginTop, marginRight, marginBottom;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		@SuppressWarnings("deprecation")
		public Builder withDrawable(int drawableId) {
			this.drawable = activity.getResources().getDrawable(drawableId);
			return this;
		}

		public Builder withButtonColor(int color) {
			this.buttonColor = color;
			return this;
		}

		public Builder withGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		/** Отступы в dp: слева, сверху, справа, снизу. */
		public Builder withMargins(int left, int top, int right, int bottom) {
			this.marginLeft = left;
			this.marginTop = top;
			this.marginRight = right;
			this.marginBottom = bottom;
			return this;
		}

		public FloatingActionButton create() {
			float density = activity.getResources().getDisplayMetrics().density;

			FloatingActionButton button = new FloatingActionButton(activity);
			button.setButtonColor(buttonColor);
			button.setDrawable(drawable);
			// INVISIBLE rather than GONE, so the view keeps its place in the layout until shown.
			button.setVisibility(INVISIBLE);

			// The size ignores the margins; e.g. density 3 gives 168 px.
			int size = (int) (SIZE_DP * density);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
			params.setMargins((int) (marginLeft * density), (int) (marginTop * density),
					(int) (marginRight * density), (int) (marginBottom * density));

			// The content view with id android.R.id.content is a FrameLayout, which is why
			// FrameLayout.LayoutParams with a gravity apply to the button.
			ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
			root.addView(button, params);

			return button;
		}
	}
}
