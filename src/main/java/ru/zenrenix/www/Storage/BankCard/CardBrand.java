/*
 * Maps card-brand codes from the server to constants and chooses an icon and a display name for
 * each.
 */
package ru.zenrenix.www.Storage.BankCard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import ru.zenrenix.www.R;

enum CardBrand{
    None(""),
    Visa("visa"),
    MasterCard("master_card"),
    AmericanExpress("amex"),
    Discover("discover"),
    DinersClub("diners_club"),
    Maestro("maestro");

    private String value;
    CardBrand(String value) {
        this.value = value;
    }

    /**
     * The match ignores case, so "VISA" gives Visa. Unknown or null codes give None.
     */
    public static CardBrand parseOf(String value){
        for (CardBrand cardBrand : CardBrand.values()) {
            if (cardBrand.value.equalsIgnoreCase(value)) {
                return cardBrand;
            }
        }
        return None;
    }

    /**
     * Only Visa and MasterCard have their own icons. Every other brand, None included, uses the
     * generic card icon.
     */
    public Drawable getDrawable(Context context){
        switch (this) {
            case Visa: return context.getResources().getDrawable(R.drawable.visa);
            case MasterCard: return context.getResources().getDrawable(R.drawable.master_card);
            default: return context.getResources().getDrawable(R.drawable.credit_card);
        }
    }


    @Override
    public String toString() {
        // None displays as an empty string. Other brands display their constant name, such as
        // "AmericanExpress".
        if (this == None) {
            return "";
        }

        return super.toString();
    }
}
