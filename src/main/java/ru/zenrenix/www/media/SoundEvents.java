package ru.zenrenix.www.media;

import android.content.Context;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

/**
 * Идентификаторы событий, для которых возможна замена звука.
 */
public enum  SoundEvents {
	None                (-1),  // Неизвестное событие

	// события для которых можно заменить звук
	CachedPacket   		(-1),  //Подключение, в кэше пакета
	PrizeOrder    		(-1),  //Представлен приз
	Message       		(0),   //Сообщение: Стоп
	IncomingOrder 		(1),   //Пришел заказ: Заказ
	FreeOrder             (2),  //Свободный заказ
	RefuseOrder       	(3),  //Отказ от заказа: Отказ
	InternalMessage     	(4),   //Внутренне сообщение: Сообщения
	NewLocation              (5),  //К экипажу: Внимание
	LoseLocation          (6),  //От экипажа: Уведомление
	Disconnect            (7),  //Разрыв связи
	Alarm                 (8),  // Alarm
	;                                       

	public int number;

	/**
	 * Конструктор
	 * @param number Номер события
	 */
	SoundEvents(int number) 
	{
		this.number = number;
	}

   /**
    * Возвращает признак, что это "кастомное" событие, для которого может использоваться подмена ресурсов для воспроизведения
    * @return "Кастомное" или нет
    */
   public boolean isCustomEvent()
   {
      return this.number >= 0;
   }

	/**
	 * Возвращает ид системного ресурса для события. Если для этого события нет стандартного ресурса, то возвращает -1
	 * @return ид системного ресурса для события.
	 */
	public int getResId(Context context)
	{
		switch (this)
		{
			case FreeOrder:       return R.raw.event_free_order;
			case Message:         return R.raw.event_message;
			case RefuseOrder:   return R.raw.event_refuse_order;
			case PrizeOrder:    return R.raw.event_prize_order;
			case IncomingOrder:return R.raw.event_incoming_order;
			case InternalMessage: return R.raw.event_internal_message;
			case Disconnect:      return R.raw.event_disconnect;
			case NewLocation:     return context.getResources().getBoolean(R.bool.use_special_sound_for_location) ? R.raw.event_new_location      : -1;
			case LoseLocation: return context.getResources().getBoolean(R.bool.use_special_sound_for_location) ? R.raw.event_lose_location    : -1;
		}
		return -1;
	}

	/**
	 * Возвращает имя файла для данного события, который задается в настройках
	 * @return Имя файла, или null, если для события файл не предусмотрен.
	 */
	public String getFile()
	{
		switch (this)
		{
			case FreeOrder:       return Preferences.getFreeOrderSound();
			case Message:         return Preferences.getMessageSound();
			case RefuseOrder:   return Preferences.getRefuseSound();
			case IncomingOrder:return Preferences.getOrderSound();
			case InternalMessage: return Preferences.getIntMessageSound();
			case Disconnect:      return Preferences.getDisconnectSound();
			case NewLocation:     return Preferences.getNewLocationSound();
			case LoseLocation: return Preferences.getLoseLocationSound();
			case Alarm:          return Preferences.getAlertSound();
		}
		return null;
	}


}
