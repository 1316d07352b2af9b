package ru.zenrenix.www.misc;

/**
 * Канал рынка, через который пришёл заказ (поле marketChannel заказа).
 */
public enum MarketChannel {
	mc1331(1331);

	private final int number;

	MarketChannel(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}
}
