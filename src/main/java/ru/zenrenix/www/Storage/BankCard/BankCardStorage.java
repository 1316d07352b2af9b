/*
 * Keeps the process-wide list of the current user's bank cards in step with the payment gateway,
 * and drives card registration and confirmation. requestBankCards fetches the list, and
 * setBankCardList merges it in place: it drops cards the server no longer returns, then updates or
 * adds the rest by id. While a BankCardListAct is attached and any card is still unauthorized, a
 * timer refetches every 15 seconds and refreshes that screen. Registration results flow through
 * one shared listener. It either merges an authorized card or starts confirmation, by opening the
 * authorization page or by asking for a code in a dialog.
 */
package ru.zenrenix.www.Storage.BankCard;

import android.app.Activity;

import java.util.ArrayList;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.EverySecTimer;
import ru.zenrenix.www.PayGate.ConfirmationTypeEnum;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ui.BankCardListAct;
import ru.zenrenix.www.utils.DialogMsg;

public class BankCardStorage {

    private static volatile BankCardStorage instance = null;
    /**
     * A static guard, so a second confirmation request is ignored while a code dialog is open; it
     * is reset when the dialog returns.
     */
    private static boolean isShowingConfirmDialog = false;

    private static final int UPDATE_TIME_IN_MSEC = 15000;

    private BankCardListAct bankCardListAct = null;
    /**
     * The login the list was fetched for. A change in the stored login empties the list and starts
     * a refetch.
     */
    private String login = "";
    private final ArrayList<BankCard> bankCardList = new ArrayList<BankCard>();

    /**
     * Each tick stops the timer once no screen is attached or every card is authorized, so polling
     * ends by itself.
     */
    private final EverySecTimer updateTimer = new EverySecTimer(UPDATE_TIME_IN_MSEC) {
        @Override
        public void onTick() {
            if (isNeedUpdateTimer()) {
                requestBankCards();
                updateBankCardListAct();
            } else {
                stop();
            }
        }
    };

    public static BankCardStorage getInstance() {
        if (instance == null) {
            synchronized (BankCardStorage.class) {
                if (instance == null) {
                    instance = new BankCardStorage();
                }
            }
        }
        return instance;
    }

    /**
     * Cards pending deletion are hidden. After a login change the list is cleared before the
     * refetch is requested, so the result can be empty until the new list arrives.
     */
    public ArrayList<BankCard> getNotDeleteBankCardList(){
        checkAndClearBankCard();

        ArrayList<BankCard> list = new ArrayList<BankCard>();
        for (BankCard bankCard : bankCardList){
            if (!bankCard.isDelete)
                list.add(bankCard);
        }
        return list;
    }

    public ArrayList<BankCard> getAuthBankCardList() {
        checkAndClearBankCard();

        ArrayList<BankCard> list = new ArrayList<BankCard>();
        for (BankCard bankCard : bankCardList)
            if (!bankCard.isDelete && bankCard.authorized)
                list.add(bankCard);

        return list;
    }

    /**
     * A null list leaves the cards unchanged but still updates the timer and the screen. Existing
     * objects are updated in place rather than replaced, so callers holding a card see its new
     * state.
     */
    private void setBankCardList(ArrayList<BankCard> list) {
        if (list != null) {
            // очистим лишнее
            int i = 0;
            // The index advances only when nothing was removed, because a removal shifts the next
            // card into the current slot.
            while (i < bankCardList.size()) {
                BankCard card = bankCardList.get(i);
                if (!list.contains(card)) bankCardList.remove(card);
                else i++;
            }

            // добавим пришедшее
            for (BankCard card : list) {
                addOrUpdateBankCard(card);
            }
        }

        startOrStopUpdateTimer();
        updateBankCardListAct();
    }

    /**
     * Passing null detaches the screen, and the check that follows then stops the timer.
     */
    public void setBankCardListAct(BankCardListAct bankCardListAct) {
        this.bankCardListAct = bankCardListAct;
        startOrStopUpdateTimer();
    }

    private void startOrStopUpdateTimer() {
        if (isNeedUpdateTimer()) {
            if (!updateTimer.isLaunched())
                updateTimer.startNow();

        } else {
            updateTimer.stop();
        }
    }

    private void addOrUpdateBankCard(BankCard card) {
        // indexOf matches by id, so a known card is refreshed through copyData and only unknown
        // ids are appended.
        int index = bankCardList.indexOf(card);
        if (index >= 0)
            bankCardList.get(index).copyData(card);
        else
            bankCardList.add(card);
    }

    private void updateBankCardListAct() {
        if (bankCardListAct != null) {
            bankCardListAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the screen may be detached between
                    // posting and running.
                    if (bankCardListAct != null) {
                        bankCardListAct.update();
                    }
                }
            });
        }
    }

    public void addBankCards(BankCard card) {
        PayGateAPI.authorization(Core.getMainActivity(), card, bankCardListener);
    }

    /**
     * Cards not in the list are ignored. The card is marked first so that lists hide it at once.
     * The result handler then acts on the card passed back by PayGateAPI: it removes that card on
     * success, or clears its mark and shows a message with its number on failure.
     */
    public void deleteBankCards(final BankCard card) {
        if (!bankCardList.contains(card))
            return;
        card.isDelete = true;

        PayGateAPI.deleteBankCard(Core.getMainActivity(), card.id, new PayGateAPI.IBankCardListener() {
            @Override
            public void onResult(boolean isSuccessful, BankCard bankCard) {
                if (isSuccessful) {
                    Core.showToast(R.string.s_bank_card_success_delete);
                    bankCardList.remove(bankCard);
                } else {
                    Core.showMessage(String.format(Core.getString(R.string.warn_failed_delete_bank_card), bankCard.cardNumber));
                    bankCard.isDelete = false;
                }
            }
        });
    }

    /**
     * Authorized cards are left alone. WebForm confirmation opens the page, and any other
     * confirmation type asks for a code.
     */
    public void authBankCard(BankCard card) {
        if (!card.authorized) {
            if (card.registerCardType.equals(ConfirmationTypeEnum.WebForm))
                openAuthBankCardUri(card);
            else
                showDialogConfirmPayment(card);
        }
    }

    /**
     * Starts polling so that an authorization completed in the browser is picked up. If no list
     * screen is attached, the next tick stops the timer again.
     */
    private void openAuthBankCardUri(BankCard card) {
        Core.openUri(Core.getMainActivity(), card.authUrl);
        if (!updateTimer.isLaunched()) {
            updateTimer.start();
        }
    }

    private void checkAndClearBankCard() {
        if (!login.equals(Preferences.getLogin())) {
            bankCardList.clear();
            requestBankCards();
        }
    }

    /**
     * The login is recorded before the request, so checkAndClearBankCard does not start another
     * fetch while this one is pending.
     */
    public void requestBankCards() {
        login = Preferences.getLogin();
        PayGateAPI.getBankCards(Core.getMainActivity(), new PayGateAPI.IBankCardsListener() {
            @Override
            public void onResult(ArrayList<BankCard> list) {
                setBankCardList(list);
            }
        });
    }

    /**
     * Polling is wanted only while a screen is attached and at least one card is unauthorized.
     */
    private boolean isNeedUpdateTimer() {
        if (bankCardListAct != null) {
            for (BankCard bankCard : bankCardList)
                if (!bankCard.authorized)
                    return true;
        }

        return false;
    }

    /**
     * A limit of zero or less means no limit. With a limit of 3 and two cards not pending
     * deletion, 3 > 2, so another card can be added. Calling this can also trigger the login check
     * in getNotDeleteBankCardList.
     */
    public boolean isCanAddCard() {
        int limit = ru.zenrenix.www.PayGate.PayGateAPI.getSettings().getCardLimit();
        return limit <= 0 || limit > getNotDeleteBankCardList().size();
    }


    private void showDialogConfirmPayment(final BankCard bankCard) {
        if (!isShowingConfirmDialog) {
            // Prefers the activity currently in front, and falls back to the main activity.
            final Activity activity = Core.getActivityOnFirstPlane() != null ? Core.getActivityOnFirstPlane() : Core.getMainActivity();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final String message = activity.getString(R.string.addCard_ConfirmAmount);

                    new DialogMsg(activity)
                            .showEditText(
                                    message,
                                    "", "", new DialogMsg.IDialogEditListener() {
                                        @Override
                                        public void onResult(boolean isOk, String result) {
                                            // Reset on both OK and cancel. Only OK sends the
                                            // entered code for confirmation, and the outcome again
                                            // reaches bankCardListener.
                                            isShowingConfirmDialog = false;

                                            if (isOk) {
                                                PayGateAPI.authorizationFinishCode(
                                                        activity, bankCard, result, bankCardListener
                                                );
                                            }
                                        }
                                    }
                            );

                    isShowingConfirmDialog = true;
                }
            });
        }
    }

    /**
     * Shared by addBankCards and code confirmation. A successful authorized result is merged into
     * the list, a successful unauthorized one goes straight into confirmation, and the screen is
     * refreshed in every case.
     */
    private PayGateAPI.IBankCardListener bankCardListener = new PayGateAPI.IBankCardListener() {
        @Override
        public void onResult(boolean isSuccessful, BankCard bankCard) {
            if (isSuccessful) {
                if (bankCard.authorized) {
                    Core.showToast(R.string.s_bank_card_success_create);
                    addOrUpdateBankCard(bankCard);

                } else {
                    Core.showToast(R.string.s_bank_card_success_create_need_auth);
                    authBankCard(bankCard);
                }

            } else
                Core.showToast(R.string.s_bank_card_error_create);

            updateBankCardListAct();
        }
    };
}
