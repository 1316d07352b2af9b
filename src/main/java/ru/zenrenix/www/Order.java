package ru.zenrenix.www;

import java.io.Serializable;

/**
 * Общие данные заказа: заказ в списке (OrderListItem) и заказ в работе таксометра (OrderData).
 */
@SuppressWarnings("serial")
public class Order implements Serializable {

	public int id;
	/** Адрес подачи, как он пришёл в тексте заказа. */
	public String source = "";
	public boolean cashless = false;
	/** Сумма к оплате водителю, заданная сервером; 0 - не задана. */
	public float costForDriver = 0;
	/** По заказу известно изменение баланса водителя и разбивка оплаты. */
	public boolean useBalanceChange = false;
	public String clientEmail = "";

	/**
	 * Сервер задал сумму для водителя: она заменяет сумму заказа и счёт.
	 */
	public boolean isUseCostForDriver() {
		return costForDriver > 0;
	}
}
