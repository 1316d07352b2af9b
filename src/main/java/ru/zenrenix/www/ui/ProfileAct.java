/*
 * Driver profile screen that shows driver details, shift, balance, priority, rating and a purse
 * block, and lets the driver top up the balance, buy a priority, and register or delete a purse.
 * Each onResume re-reads driver info from Core, registers the activity with Core, starts bank card
 * and purse requests where server settings allow, and installs listeners on PriorityManager and
 * PurseManager; onStop removes all of these registrations. A balance top-up passes through four
 * steps in order: showPaymentList, showPaySumEdit, showConfirmPay and putBalance. The activity
 * finishes at once when Core has no taximeter.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.Network.Network;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.PaymentInfoStorage;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ServerSettings;
import ru.zenrenix.www.Storage.BankCard.BankCard;
import ru.zenrenix.www.Storage.BankCard.BankCardStorage;
import ru.zenrenix.www.Storage.Priority.Priorities;
import ru.zenrenix.www.Storage.Priority.Priority;
import ru.zenrenix.www.Storage.Priority.PriorityManager;
import ru.zenrenix.www.Storage.Priority.SellPriorityAdapter;
import ru.zenrenix.www.Storage.Purse.PurseManager;
import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.interfaces.UpdateValueListener;
import ru.zenrenix.www.misc.DriverInfo;
import ru.zenrenix.www.misc.Enums;
import ru.zenrenix.www.utils.DialogMsg;
import ru.zenrenix.www.utils.Utils;

public class ProfileAct extends CommonAct implements View.OnClickListener {

	/**
	 * Driver info reloaded on every onResume; updateProfile reads it without a null check, and
	 * getPutBalanceDescription checks it for null.
	 */
	private DriverInfo drvInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		
		// Without a taximeter the screen closes before any click listener is attached.
		if(!Core.isTaximeterNotNull()){
			finish();
			return;
		}
		
		findViewById(R.id.btn_my_cards).setOnClickListener(this);
		findViewById(R.id.btn_put_balance).setOnClickListener(this);
		findViewById(R.id.btn_up_priority).setOnClickListener(this);
		findViewById(R.id.ll_registration_purse).setOnClickListener(this);
		findViewById(R.id.btn_delete_purse).setOnClickListener(this);
	}
	
	/**
	 * Joins the crew code and driver name between two string resources into the payment
	 * description; returns an empty string when drvInfo is null.
	 */
	private String getPutBalanceDescription() {
		String description = "";
		
		if(drvInfo != null) {
			description = getString(R.string.s_description_balance_crew)
					+ drvInfo.drvCrewCode
					+ getString(R.string.s_description_balance_driver)
					+ drvInfo.drvName;
		}
		return description;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Must run before updateProfile, which dereferences drvInfo to fill the info text.
		drvInfo = Core.getTaximeterData().getDrvInfo();
		// Core keeps this reference only while the activity is in use; onStop sets it back to
		// null.
		Core.setProfileAct(this);
		updateProfile();
		updateBalance();
		
		if(ServerSettings.isCanReplenishBalanceOnline()){
			BankCardStorage.getInstance().requestBankCards();
		}

		if (ServerSettings.isCanRecvOrderBankCardOnlinePayment()){
			PurseManager.getInstance().request();
		}

		// Listeners are attached after the first direct refresh and detached in onStop, so the
		// managers stop writing into this activity's views once it is stopped.
		PriorityManager.getInstance().setUpdatePriorityValue(updatePriorityListener);
		PriorityManager.getInstance().setUpdateRatingValue(updateRatingListener);
		PurseManager.getInstance().setUpdateListener(updatePurseListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Core.setProfileAct(null);
		PriorityManager.getInstance().setUpdatePriorityValue(null);
		PriorityManager.getInstance().setUpdateRatingValue(null);
		PurseManager.getInstance().setUpdateListener(null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_my_cards:
			BankCardListAct.show(this);
			break;
		case R.id.btn_put_balance:
			showPaymentList();
			break;
		case R.id.btn_up_priority:
			showPrioritiesDialog();
			break;
		case R.id.ll_registration_purse:
			NewPurseActivity.show(this);
			break;
		case R.id.btn_delete_purse:
			showPurseDeleteDialog();
			break;
		}
	}
	
	/**
	 * Public refresh of the upper part of the screen: info text, priority button visibility, shift
	 * text, then the purse block. When there is no current shift, the shift view is hidden.
	 */
	public void updateProfile(){
		((TextView)findViewById(R.id.tv_profile_info))
		.setText(drvInfo.getInfoDecorated() + "\n" + drvInfo.getTermAccountsDecorated());

		// The buy-priority button appears only when PriorityManager reports at least one priority.
		setViewVisibility(R.id.btn_up_priority, PriorityManager.getInstance().isExistPriorities());
		
		TextView tvShift = (TextView)findViewById(R.id.tv_shift);
		Spannable curShiftInfo = ShiftManager.getCurShiftInfo(this);
		if( curShiftInfo != null ){
			tvShift.setText(getString(R.string.shift, curShiftInfo + "\n"));
		}else{
			tvShift.setVisibility(View.GONE);
		}

		// Calls the purse listener directly, so the purse block is also refreshed on demand and
		// not only when PurseManager notifies.
		updatePurseListener.update();
	}
	
	/**
	 * Order matters: checkBalanceVersion updates the new-sum flag before the hint is computed. For
	 * an old balance version the flag becomes false, a balance request is sent and the hint is
	 * shown; otherwise the flag becomes true and the hint is hidden.
	 */
	private void updateBalance(){
		updateBalanceSum(Core.getDriverBalanceSum());
		setViewVisibility(R.id.btn_put_balance, isCanPutBalance());
		setViewVisibility(R.id.btn_my_cards, isCanPutBalanceOnline());
		checkBalanceVersion();
		setVisibleOldBalanceHint(Core.isOldDriverBalanceVersion() && !Core.isNewBalanceSum());
	}
	
	/**
	 * True when online top-up is possible and at least one authorized card is stored, or when the
	 * server allows mPos top-up and a reader is enabled in preferences. For example, online
	 * allowed with zero authorized cards and no reader gives false.
	 */
	public static boolean isCanPutBalance(){
		return (isCanPutBalanceOnline() && BankCardStorage.getInstance().getAuthBankCardList().size() > 0)
				|| (ServerSettings.isCanReplenishBalanceMPos() && Preferences.useMPosReader());
	}
	public static boolean isCanPutBalanceOnline(){
		return ServerSettings.isCanReplenishBalanceOnline() && PayGateAPI.isCanUse();
	}

	/**
	 * The purse block is shown only when the server allows card payment for orders and the payment
	 * gateway is usable.
	 */
	public static boolean isCanPutPurse(){
		return ServerSettings.isCanRecvOrderBankCardOnlinePayment() && PayGateAPI.isCanUse();
	}
	
	private void checkBalanceVersion(){
		Core.setNewBalanceSum(!Core.isOldDriverBalanceVersion());
		if( Core.isOldDriverBalanceVersion() )
			Network.getInstance().sendBalanceReq();
	}
	
	/**
	 * The double is narrowed to float before it is formatted as an amount.
	 */
	public void updateBalanceSum(double val){
		((TextView)findViewById(R.id.tv_balance_value)).setText(Utils.amnt2Str((float)val));
	}

	public void setVisibleOldBalanceHint(boolean val){
		((TextView)findViewById(R.id.tv_hint)).setVisibility(val ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * With two or more methods a chooser is shown; with exactly one the amount dialog opens
	 * directly; with none the driver is told to create a bank card.
	 */
	private void showPaymentList(){
		final ArrayList<Object> paymentList = getPaymentMethods();

		if( paymentList.size() > 1 ){
			// The labels keep the list order, so the selected index maps straight back into
			// paymentList.
			String[] arr = Utils.arrayListObjectToMassiv(paymentList);
			
			DialogMsg dlg = new DialogMsg(this);
			dlg.showSpinner(R.string.s_choose_paysystem, arr, -1, new DialogMsg.IDialogSpinnerListener() {
				@Override
				public boolean onResult(boolean okPressed, int selectedItem) {
					if(okPressed){
						showPaySumEdit(paymentList.get(selectedItem));
					}
					
					return true;
				}
			});
		}else if(paymentList.size() > 0){
			showPaySumEdit(paymentList.get(0));
		}else{
			Core.showMessage(R.string.warn_need_create_bank_card);
		}
	}

	/**
	 * Builds the list in a fixed order: LifePay reader, then 2Can reader (both only if mPos top-up
	 * is allowed), then every authorized bank card when online top-up is usable.
	 */
	private ArrayList<Object> getPaymentMethods() {
		ArrayList<Object> paymentMethods = new ArrayList<Object>();

		if(ServerSettings.isCanReplenishBalanceMPos()){
			if (Preferences.useLifePayReader()) {
				paymentMethods.add(Enums.MPosReaderEnum.LifePay);
			}
			if (Preferences.use2CanReader()) {
				paymentMethods.add(Enums.MPosReaderEnum.TwoCan);
			}
		}

		if(ServerSettings.isCanReplenishBalanceOnline() && PayGateAPI.isCanUse()){
			final ArrayList<BankCard> bankCardList = BankCardStorage.getInstance().getAuthBankCardList();
			paymentMethods.addAll(bankCardList);
		}

		return paymentMethods;
	}
	
	private void showPaySumEdit(final Object paymentMethod){
		DialogMsg dlg = new DialogMsg(ProfileAct.this);
		dlg.showEditNumDec(getString(R.string.s_pay_sum), "", new DialogMsg.IDialogEditListener() {
			@Override
			public void onResult(boolean okPressed, String strVal) {
				if(okPressed){
					// Text that cannot be parsed becomes 0, which putBalance then rejects.
					float payVal = Utils.str2Float(strVal, 0);
					showConfirmPay(payVal, paymentMethod);
				}
			}
		});
	}
	
	/**
	 * Reader payments go straight to putBalance, and card payments first ask for confirmation
	 * showing the card number and amount. A method of any other type does nothing.
	 */
	private void showConfirmPay(final float sum, final Object paymentMethod) {
		if(paymentMethod instanceof Enums.MPosReaderEnum) {
			putBalance(sum, paymentMethod);
		} else if(paymentMethod instanceof BankCard) {
			String msg = String.format(getString(R.string.s_confirm_pay_message),
					((BankCard) paymentMethod).cardNumber, Utils.amnt2Str(sum));

			DialogMsg dlg = new DialogMsg(ProfileAct.this);
			dlg.showMessageWithOkAndCancel(R.string.s_confirm_operation, msg, new DialogMsg.IDialogQuestionListener() {
				@Override
				public void onResult(boolean okPressed) {
					if (okPressed) {
						putBalance(sum, paymentMethod);
					}
				}
			});
		}
	}
	
	private void putBalance(float sum, Object paymentMethod){
		// Amounts under one hundredth are rejected with a toast, e.g. 0 from empty input.
		if(sum < 0.01){
			Core.showToast(R.string.warn_summ_not_null);
			return;
		}
		
		String description = getPutBalanceDescription();
		
		if(paymentMethod instanceof Enums.MPosReaderEnum) {
			// After handing off to the card reader the profile closes; an online card payment is
			// started on the main activity and the profile stays open.
			PaymentInfoStorage.putBalanceCardReader(description, sum, (Enums.MPosReaderEnum) paymentMethod);
			finish();
		} else if(paymentMethod instanceof BankCard){
			BankCard bankCard = (BankCard) paymentMethod;
			PaymentInfoStorage.putBalanceOnline(Core.getMainActivity(), description, sum, bankCard);
		}
	}
	
	public void showPrioritiesDialog(){
		final Priorities priorities = PriorityManager.getInstance().getSellPriorities();
		
		SellPriorityAdapter adapter = new SellPriorityAdapter(this, priorities);
		String title = getString(R.string.select_priority);
		
		DialogMsg dlg = new DialogMsg(this);
		dlg.showSpinner(title, adapter, new DialogMsg.IDialogSpinnerListener() {
			
			@Override
			public boolean onResult(boolean okPressed, int selectedItem) {
				// Only a confirmed selection inside the priorities range opens the purchase
				// confirmation.
				if(okPressed && selectedItem > -1 && selectedItem < priorities.size()){
					Priority priority = priorities.get(selectedItem);
					showConfirmPriorityDialog(priority);
					return true;
				}
				
				return false;
			}
		});
	}

	private void showConfirmPriorityDialog(final Priority priority){
		String message = getString(R.string.confirm_buy_priority, priority.name);

		new DialogMsg(ProfileAct.this).showMessageWithOkAndCancel(R.string.s_confirm_operation,
				message, new DialogMsg.IDialogQuestionListener() {
			
			@Override
			public void onResult(boolean okPressed) {
				if(okPressed){
					PriorityManager.getInstance().buyPriority(priority);
				}
			}
		});
	}

	private void showPurseDeleteDialog(){
		new DialogMsg(ProfileAct.this).showMessageWithOkAndCancel(R.string.s_confirm_operation,
				getString(R.string.question_purse_delete), new DialogMsg.IDialogQuestionListener() {
			
			@Override
			public void onResult(boolean okPressed) {
				if(okPressed){
					PurseManager.getInstance().delete();
				}
			}
		});
	}

	/**
	 * Returns false instead of throwing when the activity cannot be started.
	 */
	public static boolean show(Context context){
		try {
			Intent intent = new Intent(context, ProfileAct.class);
			context.startActivity(intent);
		}catch(ActivityNotFoundException e){
			return false;
		}
		return true;
	}
	
	/**
	 * Expects a DriverPriority value; builds static, dynamic, optional rating and common lines, or
	 * hides both views when priorities are off on the server.
	 */
	private UpdateValueListener updatePriorityListener = new UpdateValueListener() {
		
		@Override
		public void update(Object value) {
			TextView tvTitle = (TextView)findViewById(R.id.tv_priority_title);
			TextView tvValue = (TextView)findViewById(R.id.tv_priority);

			if( ServerSettings.isUsePriority() ){
				tvTitle.setVisibility(View.VISIBLE);
				tvValue.setVisibility(View.VISIBLE);
				
				PriorityManager.DriverPriority val = (PriorityManager.DriverPriority) value;
				
				String s = getString(R.string.s_static, val.staticPriority) + "\n" +
						getString(R.string.s_dynamic, val.dynamicPriority);
				if( ServerSettings.isShowRating() ){
					s += "\n" + getString(R.string.s_rating, val.ratingPriority);
				}

				s += "\n" + getString(R.string.s_common, val.commonPriority);

				tvValue.setText(s);
			}else{
				tvTitle.setVisibility(View.GONE);
				tvValue.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Expects a Float rating; it fills both the text and the rating bar, or hides them when the
	 * server disables rating display.
	 */
	private UpdateValueListener updateRatingListener = new UpdateValueListener() {
		
		@Override
		public void update(Object value) {
			TextView tvRating = (TextView)findViewById(R.id.tv_rating);
			RatingBar bar = (RatingBar)findViewById(R.id.rating_bar);
			
			if( ServerSettings.isShowRating() ){
				tvRating.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				
				float val = (Float) value;
				
				tvRating.setText(getString(R.string.rating_title, val));
				bar.setRating(val);
				bar.isIndicator();
			}else{
				tvRating.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
			}
		}
	};

	private UpdateListener updatePurseListener = new UpdateListener() {

		@Override
		public void update() {
			// View changes go through runOnUiThread, so they run on the UI thread whichever thread
			// calls update.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout llPurse = (LinearLayout)findViewById(R.id.ll_purse);

					if(isCanPutPurse()){
						llPurse.setVisibility(View.VISIBLE);

						// Exactly one of the two rows is visible: the existing-purse row with its
						// balance, or the registration row.
						setViewVisibility(R.id.ll_create_purse, PurseManager.getInstance().isExistPurse());
						setViewVisibility(R.id.ll_registration_purse, !PurseManager.getInstance().isExistPurse());

						if (PurseManager.getInstance().isExistPurse()) {
							String balance = Utils.amnt2Str(PurseManager.getInstance().getBalance());
							setTextInTextView(R.id.tv_purse_balance_value, balance);
						}
					}else{
						llPurse.setVisibility(View.GONE);
					}
				}
			});
		}
	};
}
