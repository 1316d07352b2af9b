/*
 * Lists the stored bank cards inside the CommonListAct frame, reading them from BankCardStorage.
 * The add button opens AddNewBankCardAct for a result, and the returned card is added to storage.
 * Each row's delete button removes its card, and tapping a row asks storage to authorise that
 * card. The screen registers itself with BankCardStorage while resumed and unregisters on pause.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.BankCard.BankCard;
import ru.zenrenix.www.Storage.BankCard.BankCardStorage;

public class BankCardListAct extends CommonListAct {
    /**
     * Request code that onActivityResult checks before reading a new card.
     */
    private static final int ADD_CARD = 0;
    private ArrayList<BankCard> bankCardList;

    private View.OnClickListener addOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AddNewBankCardAct.show(BankCardListAct.this, ADD_CARD);
        }
    };

    /**
     * The row position comes from the button's tag. A missing or non-integer tag gives -1, which
     * getListItem turns into null.
     */
    private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = -1;
            if ((view.getTag() instanceof Integer))
                position = (Integer) view.getTag();

            deleteBankCard(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setAddBtnOnClickListener(addOnClickListener);
        setDeleteBtnOnClickListener(deleteOnClickListener);
    }

    /**
     * Out-of-range positions, and a list that is not loaded yet, give null rather than throwing.
     */
    @Override
    protected Object getListItem(int position) {
        return bankCardList!= null && position >= 0 && position < bankCardList.size() ?
                (BankCard) bankCardList.get(position) : null;
    }

    @Override
    protected void configureView(int position, View view) {
        BankCard item = (BankCard) getListItem(position);

        if (item != null) {
            TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
            tv_text.setMaxLines(1);
            tv_text.setText(item.getTitle(this));

            ImageView iv = (ImageView) view.findViewById(R.id.iv_add);
            // Unauthorised cards hide the icon and get a translucent red background; authorised
            // cards get a transparent one.
            setViewVisibility(iv, item.authorized);
            iv.setImageDrawable(item.getDrawable(this));

            ((TextView) view.findViewById(R.id.tv_info)).setText(item.getInfo(this));

            view.setBackgroundColor(getResources().getColor(item.authorized ? R.color.transparent : R.color.c_translucent_low_red));
        }
    }

    @Override
    protected int getListCount() {
        return bankCardList != null ? bankCardList.size() : 0;
    }

    @Override
    protected boolean isAddBtnVisibility() {
        return BankCardStorage.getInstance().isCanAddCard();
    }

    @Override
    protected int getCaptionResource() {
        return R.string.s_bank_cards_list;
    }

    @Override
    protected void onClickItem(int position, View view) {
        BankCard card = (BankCard) getListItem(position);
        if (card != null)
            BankCardStorage.getInstance().authBankCard(card);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BankCardStorage.getInstance().setBankCardListAct(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BankCardStorage.getInstance().setBankCardListAct(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_CARD && resultCode == Activity.RESULT_OK) {
            // Reads the card back from the "BANK_CARD" extra that AddNewBankCardAct sets.
            final BankCard newBankCard = (BankCard) data.getSerializableExtra("BANK_CARD");
            BankCardStorage.getInstance().addBankCards(newBankCard);
        }
    }

    /**
     * Reloads only the cards not marked deleted before the base class redraws the list.
     */
    @Override
    public void update() {
        bankCardList = BankCardStorage.getInstance().getNotDeleteBankCardList();
        super.update();
    }

    /**
     * Refreshes the list right after deletion so the removed card disappears at once.
     */
    private void deleteBankCard(int position) {
        BankCard card = (BankCard) getListItem(position);
        BankCardStorage.getInstance().deleteBankCards(card);
        update();
    }

    public static boolean show(Context context) {
        try {
            context.startActivity(new Intent(context, BankCardListAct.class));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
