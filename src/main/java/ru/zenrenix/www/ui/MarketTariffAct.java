/*
 * Shows the tariff text for an order. show passes an order id and a view type; onCreate takes the
 * current order for the CurrentOrder and InsideOrder views, and otherwise looks the order up by
 * id. It then fills the text view with Orders.getOECTariffText.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import ru.zenrenix.www.OrderListItem;
import ru.zenrenix.www.Orders;
import ru.zenrenix.www.R;
import ru.zenrenix.www.misc.Enums;

public class MarketTariffAct extends CommonAct {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_market);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to 0 when the extra is absent.
            Integer id = bundle.getInt("orderid", 0);
            Enums.OrderViewActEnum viewType = (Enums.OrderViewActEnum) bundle.get("viewType");
            OrderListItem item = null;
            if ((viewType == Enums.OrderViewActEnum.CurrentOrder) || (viewType == Enums.OrderViewActEnum.InsideOrder)) {
                item = Orders.getCurrentOrder();
            } else {
                // A negative id skips the lookup, so item stays null and is still passed to
                // getOECTariffText.
                if (id >= 0) {
                    item = Orders.getOrderById(id);
                }
            }
            TextView textView = (TextView) findViewById(R.id.orderText);
            textView.setText(Orders.getOECTariffText(item, textView.getContext()));
        } else {
            // Without extras there is no order to show.
            finish();
        }
    }

    /**
     * Returns false only when no matching activity is found.
     */
    public static boolean show(Context context, int orderid, Enums.OrderViewActEnum viewType) {
        try {
            context.startActivity(new Intent(context, MarketTariffAct.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .putExtra("orderid", orderid).putExtra("viewType", viewType));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
