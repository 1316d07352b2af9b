/*
 * Abstract base for list screens. Subclasses supply the item count, items, row setup and item
 * click handling, and this class builds the adapter, caption and no-data text around them. When an
 * add listener is set, the adapter appends an extra add row. Each item row gets settings and
 * delete buttons whose visibility follows whether their listeners are set. Rows and buttons carry
 * the item index as their view tag, which the click handlers read back. update runs on every
 * resume: it restarts the list animation, refreshes the adapter and toggles the no-data text.
 */
package ru.zenrenix.www.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.view.FloatingActionButton;

public abstract class CommonListAct extends CommonAct implements UpdateListener {
	
	private ListAdapter listAdapter;

	//Listeners
	private OnClickListener itemOnClickListener = new OnClickListener() {
		public void onClick(View view) {
			// Item rows carry their index as an Integer tag; a non-Integer tag reaches onClickItem
			// as -1.
			int index = (view.getTag() instanceof Integer) ? (Integer)view.getTag() : -1;
			onClickItem(index, view);
		}
	};

	private OnClickListener addBtnOnClickListener = null;
	private OnClickListener settingsBtnOnClickListener = null;
	private OnClickListener deleteBtnOnClickListener = null;
	/**
	 * Routes delete clicks through delete so a confirmation can be shown before the subclass
	 * listener runs.
	 */
	private OnClickListener deleteOnClickListener = new OnClickListener() {
		public void onClick(final View view) {
			CommonListAct.this.delete(view);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookups below, each of which skips missing views.
		setContentView(getContentView());
		setViewNotDataText();
		setCaption();
		setListView();
	}
	
	private void setViewNotDataText(){
		TextView tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		if (tv_no_data != null)
			tv_no_data.setText(getTextNotDataResource());
	}
	
	private void setCaption() {
		TextView caption = (TextView) findViewById(R.id.tv_caption);
		// A caption resource of 0, the default, leaves the caption untouched.
		if ((caption != null) && (getCaptionResource() > 0)) {
			caption.setText(getCaptionResource());
		}
	}
	
	private void setListView() {
		ListView l = (ListView)findViewById(R.id.linearLayout);
		if (l != null) {
			listAdapter = new ListAdapter();
			l.setAdapter(listAdapter);
		}
	}
	
	protected void setAddBtnOnClickListener(OnClickListener clickListener){
		addBtnOnClickListener = clickListener;
	}

	/**
	 * The add action moves to a floating button, and clearing the add listener removes the in-list
	 * add row.
	 */
	protected void setFabAddBtnOnClickListener(OnClickListener clickListener){
		FloatingActionButton button = new FloatingActionButton.Builder(this)
				.withDrawable(R.drawable.btn_add)
				.withButtonColor(getResources().getColor(R.color.c_translucent_red))
				.withGravity(Gravity.BOTTOM | Gravity.RIGHT)
				.withMargins(0, 0, 16, 16)
				.create();
		button.showFloatingActionButton();
		button.setOnClickListener(clickListener);
		setAddBtnOnClickListener(null);
	}
	
	protected void setSettingBtnOnClickListener(OnClickListener clickListener){
		settingsBtnOnClickListener = clickListener;
	}
	
	protected void setDeleteBtnOnClickListener(OnClickListener clickListener){
		deleteBtnOnClickListener = clickListener;
	}
	
	/**
	 * The adapter shows the add row exactly when an add listener is set.
	 */
	protected boolean isAddBtnVisibility(){
		return addBtnOnClickListener != null;
	}
	
	/**
	 * The index is not used here, but subclasses can override this to decide per row.
	 */
	protected boolean isSettingsBtnVisibility(int index){
		return settingsBtnOnClickListener != null;
	}
	
	protected boolean isDeleteBtnVisibility(int index){
		return deleteBtnOnClickListener != null;
	}

	protected void setTranscriptMode(){
		((ListView)findViewById(R.id.linearLayout)).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		update();
	}
	
	public void update() {
		ListView l = (ListView) findViewById(R.id.linearLayout);
		if (l != null) 
			l.startLayoutAnimation();
		
		listAdapter.notifyDataSetChanged();

		// Example: with no items but an add row the count is 1, so the no-data text stays hidden;
		// with no items and no add row the count is 0 and the text is shown.
		setViewVisibility(R.id.tv_no_data, listAdapter.getCount() > 0 ? false : true);
	}

	protected void setAnimInRight(){
		setAnimationInList(R.anim.anim_translate_right);
	}

	protected void setAnimInLeft(){
		setAnimationInList(R.anim.anim_translate_left);
	}

	protected void setAnimBlink(){
		setAnimationInList(R.anim.anim_blink);
	}
	
	/**
	 * The per-item animation replaces the one in the base layout animation and plays on the next
	 * startLayoutAnimation in update.
	 */
	private void setAnimationInList(int animID){
		ListView l = (ListView) findViewById(R.id.linearLayout);
		if (l != null) {
			LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.anim_layout);
			controller.setAnimation(this, animID);
			l.setLayoutAnimation(controller);
		}
	}

	/**
	 * Recycled row views may come from item rows, so info and buttons are hidden and the tag
	 * cleared, which keeps a stale index off the add row.
	 */
	private void configureAddBtn(View view) {
		setViewVisibility(view.findViewById(R.id.iv_add), true);
		setViewVisibility(view.findViewById(R.id.tv_info), false);
		setViewVisibility(view.findViewById(R.id.btn_setting), false);
		setViewVisibility(view.findViewById(R.id.btn_del), false);
		 
		((TextView)view.findViewById(R.id.tv_text)).setText(R.string.btn_add);
		((ImageView)view.findViewById(R.id.iv_add)).setImageDrawable(getResources().getDrawable(R.drawable.btn_add));
		view.setTag(null);
		view.setOnClickListener(addBtnOnClickListener);
		view.setBackgroundResource(R.drawable.sel_row);
	}

	private void configureItem(int index, View view) {
		setViewVisibility(view.findViewById(R.id.iv_add), false);
		setViewVisibility(view.findViewById(R.id.tv_info), true);
		setViewVisibility(view.findViewById(R.id.btn_setting), isSettingsBtnVisibility(index));
		// Each button gets the row index as its tag so its listener can tell which item was
		// pressed.
		setButton(view.findViewById(R.id.btn_setting), index, settingsBtnOnClickListener);
		setViewVisibility(view.findViewById(R.id.btn_del), isDeleteBtnVisibility(index));
		setButton(view.findViewById(R.id.btn_del), index, deleteOnClickListener);
		view.setTag(index);
		view.setOnClickListener(itemOnClickListener);
		// The subclass fills in item-specific content after the common parts are set.
		configureView(index, view);
	}

	private void setButton(View view, Object tag, OnClickListener listener) {
		if (view != null) {
			view.setTag(tag);
			view.setOnClickListener(listener);
		}
	}
	
	/**
	 * If getListItem returns an item for the tagged position, its toString goes into the question
	 * and the subclass listener runs only on OK; otherwise the listener runs at once without
	 * asking.
	 */
	private void delete(final View view)
	{
		int position = -1;
		if(view.getTag() instanceof Integer)
			position = (Integer)view.getTag();
		if(getListItem(position) != null)
		{
			String msg = String.format(getString(R.string.s_deletion_question), getListItem(position).toString());
			DialogMsg.IDialogQuestionListener listener = new DialogMsg.IDialogQuestionListener() {
				public void onResult(boolean result)
				{
					if(result)
						deleteBtnOnClickListener.onClick(view);
				}
			};
			DialogMsg message = new DialogMsg(this);
			message.showMessageWithOkAndCancel(R.string.s_deletion_title, msg, listener);
		}
		else
			deleteBtnOnClickListener.onClick(view);
	}

	//Properties
	protected int getCaptionResource(){
		return 0;
	}

	protected int getContentView(){
		return R.layout.simple_list;
	}

	protected int getRowLayoutResource(){
		return R.layout.complex_list_item;
	}

	protected int getTextNotDataResource(){
		return R.string.s_no_data;
	}

	//Abstract Methods
	protected abstract void configureView(int index, View view);
	protected abstract int getListCount();
	protected abstract Object getListItem(int index);
	protected abstract void onClickItem(int index, View view);


	private class ListAdapter extends BaseAdapter {

		public int getCount() {
			// Example: 5 items plus the add row gives 6, where positions 0 to 4 are items and
			// position 5 is the add row.
			return getListCount() + (isAddBtnVisibility() ? 1 : 0);
		}

		public Object getItem(int index) {
			return getListItem(index);
		}

		public long getItemId(int index) {
			return index;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = getLayoutInflater().inflate(getRowLayoutResource(), null);
			// Positions at or beyond getListCount can only be the add row, because the count adds
			// at most one.
			if (isAddBtnVisibility() && (position >= getListCount()))
				configureAddBtn(view);
			else
				configureItem(position, view);
			return view;
		}
	}
}
