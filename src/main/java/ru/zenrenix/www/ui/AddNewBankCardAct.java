/*
 * Collects a phone number and, unless card registration uses a web form, also the card number,
 * owner, expiry date and CVV. The result goes back to the caller as a BankCard under the
 * "BANK_CARD" extra. The add button is enabled only when no agreement is required or the assent
 * checkbox is ticked. update recomputes that state on resume and on every checkbox or label click.
 * Callers start the screen through show with a request code and read the card in onActivityResult.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.zenrenix.www.PayGate.ConfirmationTypeEnum;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.PayGate.PayGateSettings;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.BankCard.BankCard;
import ru.zenrenix.www.misc.CardNumberInputWatcher;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class AddNewBankCardAct extends CommonAct implements View.OnClickListener {

    private boolean watchersInstalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_bank_card);

        setControl();
    }

    /**
     * Re-reads the payment settings on each resume, so the agreement row, its label and the button
     * state reflect the current values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setControl();
        update();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_assent_agreement:
                update();
                break;

            // The label is a separate view, so it flips the checkbox by hand and then re-evaluates
            // the button just as a direct checkbox click does.
            case R.id.tv_assent_agreement:
                changeCheckBoxAssentOffer();
                update();
                break;

            case R.id.tv_goto_agreement:
                AgreementTextAct.showCardAgreementText(this);
                break;

            case R.id.btn_add_new_card:
                setResult();
                break;
        }
    }

    /**
     * For WebForm registration the owner, date, card and CVV rows are hidden, which leaves only
     * phone entry. setResult repeats the same check when it builds the card.
     */
    private void setControl() {
        if (!watchersInstalled) {
            EditText et_card = (EditText) findViewById(R.id.et_card);
            et_card.addTextChangedListener(new CardNumberInputWatcher());

            EditText et_date = (EditText) findViewById(R.id.et_date);
            setFormatWatcher(et_date, "__/__");

            EditText et_cvv = (EditText) findViewById(R.id.et_cvv);
            setFormatWatcher(et_cvv, "___");
            watchersInstalled = true;
        }

        if (PayGateAPI.getSettings().getRegisterCardType().equals(ConfirmationTypeEnum.WebForm)) {
            setViewVisibility(R.id.tr_owner, false);
            setViewVisibility(R.id.tr_date, false);
            setViewVisibility(R.id.tr_card, false);
            setViewVisibility(R.id.tr_cvv, false);
        }

        findViewById(R.id.btn_add_new_card).setOnClickListener(this);
        findViewById(R.id.cb_assent_agreement).setOnClickListener(this);
        findViewById(R.id.tv_assent_agreement).setOnClickListener(this);
        findViewById(R.id.tv_goto_agreement).setOnClickListener(this);
    }

    /**
     * Each underscore in the mask becomes a digit slot and other characters stay fixed. So "__/__"
     * takes four digits shown around a slash, e.g. typing 1225 gives 12/25, and "___" takes three
     * digits. A terminated mask stops accepting input once every slot is filled.
     */
    private void setFormatWatcher(EditText editText, String mask) {
        UnderscoreDigitSlotsParser parser = new UnderscoreDigitSlotsParser();
        Slot[] slots = parser.parseSlots(mask);
        FormatWatcher watcher = new MaskFormatWatcher(MaskImpl.createTerminated(slots));
        watcher.installOn(editText);
    }

    private void changeCheckBoxAssentOffer() {
        final CheckBox cb_assent_agreement = (CheckBox) findViewById(R.id.cb_assent_agreement);
        cb_assent_agreement.setChecked(!cb_assent_agreement.isChecked());
    }

    /**
     * Example: with useAgreement false, the button is enabled whatever the checkbox says and the
     * agreement row is hidden. With useAgreement true, the button follows the checkbox and the
     * agreement name is shown underlined.
     */
    private void update() {
        PayGateSettings settings = PayGateAPI.getSettings();

        boolean useAgreement = settings.isUseAgreement();

        CheckBox cb_assent_agreement = (CheckBox) findViewById(R.id.cb_assent_agreement);

        findViewById(R.id.btn_add_new_card).setEnabled(!useAgreement || cb_assent_agreement.isChecked());

        setViewVisibility(R.id.tr_agreement, useAgreement);
        if (useAgreement) {
            TextView tv_goto_agreement = (TextView) findViewById(R.id.tv_goto_agreement);
            String name = settings.getAgreementName();
            SpannableString build = new SpannableString(name);
            // The underline spans the whole name, from 0 to its length, with no span flags.
            build.setSpan(new UnderlineSpan(), 0, name.length(), 0);
            tv_goto_agreement.setText(build);
        }
    }

    /**
     * In WebForm mode only the phone text is put into the card and the hidden fields are not read.
     * The card is returned with RESULT_OK and the screen closes.
     */
    private void setResult() {
        EditText et_phone = (EditText) findViewById(R.id.et_phone);
        EditText et_card = (EditText) findViewById(R.id.et_card);
        EditText et_owner = (EditText) findViewById(R.id.et_owner);
        EditText et_date = (EditText) findViewById(R.id.et_date);
        EditText et_cvv = (EditText) findViewById(R.id.et_cvv);

        BankCard bankCard;

        if (PayGateAPI.getSettings().getRegisterCardType().equals(ConfirmationTypeEnum.WebForm))
            bankCard = new BankCard(et_phone.getText());
        else
            bankCard = new BankCard(et_phone.getText(), et_card.getText(), et_owner.getText(),
                    et_date.getText(), et_cvv.getText());

        // The "BANK_CARD" key must match the key BankCardListAct reads with getSerializableExtra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("BANK_CARD", bankCard));
        finish();
    }

    /**
     * Started for a result, so the caller's onActivityResult receives the card under the given
     * request code. Returns false if the activity cannot be resolved.
     */
    public static boolean show(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(activity, AddNewBankCardAct.class);
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
