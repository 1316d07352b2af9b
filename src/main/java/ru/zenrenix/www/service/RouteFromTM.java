package ru.zenrenix.www.service;

public class RouteFromTM
{
	int reqId;

	boolean success;	// флаг успешного построения маршрута

	float countryDist;
	float cityDist;
	float totalDist;    // Общее расстояние маршрута

	//constructor
	public RouteFromTM()
	{
		reqId = 0;
	}
	//end constructor
}
