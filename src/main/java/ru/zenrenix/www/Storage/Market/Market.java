package ru.zenrenix.www.Storage.Market;

/**
 * Таксомоторный рынок, доступный водителю (приходит с сервера, хранится в MarketsStorage).
 */
public class Market {
	public int id;
	public String name;
	public int type;
	/** Связь с клиентом идёт через обратный звонок рынка, а не прямым вызовом. */
	public boolean useMarketCallback;
	public boolean canPutOrdersInQueue;
	public boolean canConnectClientAndDriver;
	public boolean showCreatorTaxiName;
}
