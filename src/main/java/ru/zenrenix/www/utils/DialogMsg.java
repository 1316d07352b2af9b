/*
 * Builds and shows AlertDialogs on the held Context and passes the driver's choice back through
 * one of four callback interfaces. Each public overload resolves its string ids and hands off to a
 * private builder. The message dialog builds its own inline. Each dialog gets a fresh one-element
 * boolean array, and all its button and cancel handlers report through a static helper that checks
 * and then sets that flag. So whichever handler fires first is the only one that reaches the
 * listener. A null listener is accepted everywhere; the flag is still set.
 */
package ru.zenrenix.www.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Calendar;

import ru.zenrenix.www.R;

/**
 * Стандартные диалоги приложения (сообщение, вопрос, выбор из списка, ввод текста, выбор даты).
 * О выборе пользователя диалог сообщает своему слушателю ровно один раз.
 */
public class DialogMsg {

	/** Ответ на вопрос: true - нажата положительная кнопка. */
	public interface IDialogQuestionListener {
		/**
		 * Called at most once per dialog: true for the positive button, false for the negative
		 * button or a cancel.
		 */
		void onResult(boolean result);
	}

	/**
	 * Выбор из списка: isSelected - выбран пункт which (иначе отмена, which = -1).
	 * Вернуть true, если выбор принят и диалог можно закрыть.
	 */
	public interface IDialogSpinnerListener {
		/**
		 * May be called once per item tap with isSelected true until it returns true. The cancel
		 * call (false, -1) comes at most once, never after an accepted item, and its return value
		 * is ignored.
		 */
		boolean onResult(boolean isSelected, int which);
	}

	/** Ввод текста: result - нажата положительная кнопка, text - введённый текст. */
	public interface IDialogEditListener {
		/**
		 * text is read from the field at the moment of the press or cancel, so it is passed even
		 * when result is false.
		 */
		void onResult(boolean result, String text);
	}

	/** Выбор даты: result - нажата положительная кнопка, date - начало выбранного дня, unix time (местное время). */
	public interface IDialogDatePickerListener {
		/**
		 * date is 0 whenever result is false.
		 */
		void onResult(boolean result, int date);
	}

	/**
	 * Creates every dialog and view and resolves every string resource id the overloads take.
	 */
	private final Context context;

	public DialogMsg(Context context) {
		this.context = context;
	}

	// Сообщения и вопросы

	public void showMessageWithOk(int title, String message, final IDialogQuestionListener listener) {
		// Flag shared by the OK and cancel handlers of this one dialog. It is an array because
		// anonymous classes can capture only effectively final locals.
		final boolean[] reported = {false};
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportQuestion(reported, listener, true);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// This dialog has no negative button, so a cancel is the only way to
						// report false.
						reportQuestion(reported, listener, false);
					}
				});
		builder.show();
	}

	public void showMessageWithOkAndCancel(int title, String message, IDialogQuestionListener listener) {
		showQuestion(context.getString(title), message, context.getString(R.string.btn_ok),
				context.getString(R.string.s_cancel), listener);
	}

	/**
	 * Same as the two-argument form but with a caller-chosen positive label; the negative label
	 * stays the cancel string.
	 */
	public void showMessageWithOkAndCancel(int title, String message, int positiveButton, IDialogQuestionListener listener) {
		showQuestion(context.getString(title), message, context.getString(positiveButton),
				context.getString(R.string.s_cancel), listener);
	}

	/**
	 * @param additionalMessage вторая строка сообщения, -1 - нет
	 */
	public void showMessageWithOkAndCancel(int title, int message, int additionalMessage, int positiveButton,
										   int negativeButton, IDialogQuestionListener listener) {
		// Example: with additionalMessage -1 the text is just the first string; with a real id it
		// becomes "first\nsecond".
		String text = context.getString(message);
		if (additionalMessage != -1)
			text += "\n" + context.getString(additionalMessage);
		showQuestion(context.getString(title), text, context.getString(positiveButton),
				context.getString(negativeButton), listener);
	}

	/**
	 * Positive gives true, negative and cancel give false, all through reportQuestion with the
	 * same flag.
	 */
	private void showQuestion(String title, String message, String positive, String negative,
							  final IDialogQuestionListener listener) {
		final boolean[] reported = {false};
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportQuestion(reported, listener, true);
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportQuestion(reported, listener, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						reportQuestion(reported, listener, false);
					}
				})
				.show();
	}

	/**
	 * The flag is set before the listener runs, so a listener that throws or causes another
	 * callback on this dialog is still not called twice.
	 */
	private static void reportQuestion(boolean[] reported, IDialogQuestionListener listener, boolean result) {
		if (reported[0])
			return;
		reported[0] = true;
		if (listener != null)
			listener.onResult(result);
	}

	// Выбор из списка

	public void showSpinner(int title, ListAdapter adapter, IDialogSpinnerListener listener) {
		// A checked index of -1 shows the list with no item preselected.
		showSpinner(context.getString(title), adapter, -1, listener);
	}

	public void showSpinner(String title, BaseAdapter adapter, IDialogSpinnerListener listener) {
		showSpinner(title, adapter, -1, listener);
	}

	/**
	 * items use the platform single-choice row; selected is the index checked when the list opens.
	 */
	public void showSpinner(int title, String[] items, int selected, IDialogSpinnerListener listener) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_single_choice, items);
		showSpinner(context.getString(title), adapter, selected, listener);
	}

	/**
	 * Unlike the other dialogs, an item tap reports without closing. The flag is set only once the
	 * listener accepts, so rejected taps can be followed by more taps or by a cancel.
	 */
	private void showSpinner(String title, ListAdapter adapter, int selected, final IDialogSpinnerListener listener) {
		final boolean[] reported = {false};
		DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (reported[0])
					return;
				// Диалог закрывается только когда слушатель принял выбор.
				if (listener == null || listener.onResult(true, which)) {
					// From here on, further taps and the cancel paths are ignored, because
					// reportSpinnerCancel checks the same flag.
					reported[0] = true;
					dialog.dismiss();
				}
			}
		};
		// Нажатие на пункт не закрывает диалог само: закрытие решает слушатель.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(adapter, selected, itemListener);
		// The cancel button and a dialog cancel both go through reportSpinnerCancel, which reports
		// (false, -1) once.
		builder.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reportSpinnerCancel(reported, listener);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				reportSpinnerCancel(reported, listener);
			}
		});
		builder.show();
	}

	private static void reportSpinnerCancel(boolean[] reported, IDialogSpinnerListener listener) {
		if (reported[0])
			return;
		reported[0] = true;
		if (listener != null)
			listener.onResult(false, -1);
	}

	// Ввод текста

	public void showEditText(String title, String message, String text, IDialogEditListener listener) {
		// minLength -1 turns off the positive-button check in showEdit.
		showEdit(title, message, text, InputType.TYPE_CLASS_TEXT, -1, listener);
	}

	public void showEditNumDec(String title, String text, IDialogEditListener listener) {
		// Numeric keyboard with a decimal point allowed; no message line above the field.
		showEdit(title, null, text, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, -1, listener);
	}

	/**
	 * Положительная кнопка доступна, только когда длина введённого текста больше minLength.
	 */
	public void showEditWithDisablePositive(String title, String message, String text, int inputType,
											int minLength, IDialogEditListener listener) {
		// Example: minLength 0 enables OK only once there is at least one non-space character; a
		// negative minLength leaves OK always enabled.
		showEdit(title, message, text, inputType, minLength, listener);
	}

	private void showEdit(String title, String message, String text, int inputType, final int minLength,
						  final IDialogEditListener listener) {
		final boolean[] reported = {false};
		final EditText edit = new EditText(context);
		edit.setInputType(inputType);
		if (text != null) {
			edit.setText(text);
			// Places the cursor after the prefilled text.
			edit.setSelection(edit.getText().length());
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels; e.g. density 2.0 gives 32 px at the sides and 16 px on top.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad / 2, pad, 0);
		// A null or empty message adds no TextView, leaving only the field.
		if (message != null && message.length() > 0) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			layout.addView(messageView);
		}
		layout.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// create() is used instead of show() to keep a reference, because the positive button can
		// be fetched only after the dialog has been shown.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(layout)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportEdit(reported, listener, true, edit.getText().toString());
					}
				})
				.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						reportEdit(reported, listener, false, edit.getText().toString());
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						reportEdit(reported, listener, false, edit.getText().toString());
					}
				})
				.create();
		dialog.show();

		// Only showEditWithDisablePositive can pass a non-negative minLength; the other entry
		// points pass -1.
		if (minLength >= 0) {
			final Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (positive != null) {
				// The initial state comes from the prefilled text, trimmed. E.g. text " ab " with
				// minLength 2 trims to length 2, so OK starts disabled.
				positive.setEnabled(edit.getText().toString().trim().length() > minLength);
				edit.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Re-evaluated after every edit with the same trimmed-length rule.
						positive.setEnabled(s.toString().trim().length() > minLength);
					}
				});
			}
		}
	}

	private static void reportEdit(boolean[] reported, IDialogEditListener listener, boolean result, String text) {
		if (reported[0])
			return;
		reported[0] = true;
		if (listener != null)
			listener.onResult(result, text);
	}

	// Выбор даты

	public void showDatePicker(int title, final IDialogDatePickerListener listener) {
		final boolean[] reported = {false};
		final DatePicker picker = new DatePicker(context);
		// Shows the date fields without the calendar view.
		picker.setCalendarViewShown(false);
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(picker)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar calendar = Calendar.getInstance();
						// clear() drops the current time fields, milliseconds included, so the
						// result is exactly midnight of the picked day in the device's time zone.
						calendar.clear();
						// getMonth() is zero-based, like Calendar.set, so no adjustment is needed;
						// e.g. 5 March arrives as month 2.
						calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
						reportDate(reported, listener, true, Utils.date2UnixTime(calendar.getTime()));
					}
				})
				.setNegativeButton(R.string.s_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The negative button and a cancel both report date 0.
						reportDate(reported, listener, false, 0);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						reportDate(reported, listener, false, 0);
					}
				})
				.show();
	}

	private static void reportDate(boolean[] reported, IDialogDatePickerListener listener, boolean result, int date) {
		if (reported[0])
			return;
		reported[0] = true;
		if (listener != null)
			listener.onResult(result, date);
	}
}
