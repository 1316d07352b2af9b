/*
 * Lists message templates from TemplateStorage and returns the chosen one's text to the caller as
 * the "template" extra with RESULT_OK. Only customer templates get edit and delete buttons, which
 * carry the template text as their tag; the listeners pass that text to the storage or to the edit
 * dialog. Each change reloads the list through update, which refreshes templates before the base
 * class redraws.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.DriverMessage.Template;
import ru.zenrenix.www.Storage.DriverMessage.TemplateStorage;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Utils;

public class TemplatesListAct extends CommonListAct {
	/**
	 * Snapshot from TemplateStorage, replaced on every update; before the first load it is null,
	 * and the count and item getters treat it as empty.
	 */
	private ArrayList<Template> templates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAddBtnOnClickListener(addOnClickListener);
		setSettingBtnOnClickListener(settingOnClickListener);
		setDeleteBtnOnClickListener(deleteOnClickListener);
	}

	private View.OnClickListener addOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty old text makes the dialog add a new template.
			inputTextViewDialog("");
		}
	};
	private View.OnClickListener settingOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inputTextViewDialog((String) v.getTag());
		}
	};
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the template text set in configureButton, so deletion is by text.
			TemplateStorage.delCustomerTemplate((String) v.getTag());
			update();
		}
	};

	@Override
	protected Object getListItem(int position) {
		// Returns null for a position outside the list instead of throwing.
		return templates == null || position < 0 || position >= templates.size() ? null : templates.get(position);
	}

	@Override
	protected int getListCount() {
		return templates == null ? 0 : templates.size();
	}

	@Override
	protected boolean isSettingsBtnVisibility(int position) {
		Template template = (Template) getListItem(position);
		// The base class rule must allow the button, and the template must also be a customer
		// template.
		return super.isSettingsBtnVisibility(position) && template.isCustomerTemplate();
	}

	@Override
	protected boolean isDeleteBtnVisibility(int position) {
		Template template = (Template) getListItem(position);
		return super.isDeleteBtnVisibility(position) && template.isCustomerTemplate();
	}

	@Override
	protected void onClickItem(int position, View view) {
		Template template = (Template) getListItem(position);
		if (template == null)
			return;

		Intent intent = new Intent();
		// The caller receives the template's text, not the object.
		intent.putExtra("template", template.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void configureView(int position, View view) {
		Template template = (Template) getListItem(position);
		if(template == null) return;

		((TextView) view.findViewById(R.id.tv_text)).setText(template.toString());
		setViewVisibility(view.findViewById(R.id.tv_info), template.isCustomerTemplate());

		configureButton(view.findViewById(R.id.btn_setting), template);
		configureButton(view.findViewById(R.id.btn_del), template);
	}

	private void configureButton(View btn, Template template) {
		if (btn != null)
			btn.setTag(template.toString());
	}

	@Override
	public void update() {
		templates = TemplateStorage.getAllTemplates();
		// templates must be refreshed before the base class redraws from getListCount and
		// getListItem.
		super.update();
	}

	/** Диалог для добавления и редактирования шаблонов
	 * 
	 * @param oldText - исходный текст шаблона. Пустая строка - добавление нового шаблона */
	private void inputTextViewDialog(final String oldText) {
		String title = getString(Utils.isEmpty(oldText) ? R.string.s_new_template : R.string.s_edit_template);
		String message = getString(R.string.s_input_text_template);

		DialogMsg.IDialogEditListener listener = new DialogMsg.IDialogEditListener() {

			@Override
			public void onResult(boolean btnOk, String data) {
				if (btnOk) {
					// The old text tells the storage which template to replace, and empty old text
					// means add; Cancel leaves the storage untouched.
					TemplateStorage.addEditOrDelCustomerTemplate(oldText, data);
					update();
				}
			}
		};

		new DialogMsg(this).showEditText(title, message, oldText, listener);
	}

	/** Откыть TemplatesListAct
	 * 
	 * @param activity - activity
	 * @return true - успешно, false - error */
	public static boolean show(Activity activity) {
		try {
			Intent intent = new Intent(activity, TemplatesListAct.class);
			// Brings an existing instance to the front instead of stacking another one; the result
			// comes back under request code 0.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			activity.startActivityForResult(intent, 0);
			return true;
		} catch (android.content.ActivityNotFoundException ex) {
			return false;
		}
	}

	@Override
	protected int getCaptionResource() {
		return R.string.template_msg;
	}

	@Override
	protected int getTextNotDataResource() {
		return R.string.template_not_msg;
	}
}
