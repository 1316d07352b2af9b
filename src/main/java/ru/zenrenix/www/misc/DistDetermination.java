package ru.zenrenix.www.misc;

public enum  DistDetermination 
{
	/** Передвижение посредством GPS */
	onlyGPS(0),
	/** GPS перкдючается на БК */
	firstGPSLaterOnBoard(1),
	/** БК и GPS переключаются друг на друга в зависимости от наличия защиты */
	firstOnBoardLaterGPS(2),
	/** Передвижение посредством БК */
	onlyOnBoard(3);
	;
	
	private int number;
	
	DistDetermination(int number)
	{
		this.number = number;		
	}

	public static DistDetermination parseOf(byte number)
	{
		for (DistDetermination dd : DistDetermination.values()) 
		{
            if (dd.number == number)
                return dd;
        }
		return DistDetermination.onlyGPS;
	}
	
	/**
	 * Используется ли БК для таксометра
	 */
	public boolean isUseOnBoardForTaximeter()
	{
		return equals(firstGPSLaterOnBoard) || equals(firstOnBoardLaterGPS) || equals(onlyOnBoard);
	}	
	/**
	 * Либо БК и GPS переключаются друг на друга в зависимости от наличия защиты, либо Передвижение посредством БК
	 */
	public boolean isFirstOnBoard()
	{
		return equals(firstOnBoardLaterGPS) || equals(onlyOnBoard);
	}
	/**
	 * Либо Передвижение посредством GPS, либо GPS перкдючается на БК
	 */
	public boolean isFirstGPS()
	{
		return equals(onlyGPS) || equals(firstGPSLaterOnBoard);
	}
	public boolean isFirstGPSLaterOnBoard()
	{
		return equals(firstGPSLaterOnBoard);
	}
	public boolean isFirstOnBoardLaterGPS()
	{
		return equals(firstOnBoardLaterGPS);
	}
}
