/*
 * The single entry point for playback. It holds the server sound substitutions and the currency,
 * turns events, prices and file names into SoundTask objects, and queues them on one Player before
 * starting it. The instance is created lazily, with double-checked locking on a volatile field.
 */
package ru.zenrenix.www.media;

import ru.zenrenix.www.Core;

public class SoundWrapper
{
	private SoundsParams soundsParams = new SoundsParams();
	private Currency currency = Currency.rub;
   private Player player = new Player(Core.getApplication());

   private static volatile SoundWrapper instance;

   public static SoundWrapper getInstance()
   {
      SoundWrapper localInstance = instance;
      if (localInstance == null)
      {
         synchronized (SoundWrapper.class)
         {
            localInstance = instance;
            if (localInstance == null)
            {
               instance = localInstance = new SoundWrapper();
            }
         }
      }
      return localInstance;
   }

	public void setSoundsParams(SoundsParams soundsParams)
	{
		this.soundsParams = soundsParams;
	}

	public void setCurrencyName(String currencyName)
	{
		this.currency = Currency.parse(currencyName);
	}

	public void stop()
	{
		player.stop();
	}
   
	public void playPrice(double cost)
	{
		PricePlayRule speaker = new PricePlayRule(cost, currency);
		player.add(speaker.getSoundTasks());
		player.play();
	}

   public void playResFile(String resFile)
   {
      // -1 is not a positive resource id, so only the private-storage file can ever be played.
      player.add(new SoundTask(-1, resFile));
      player.play();
   }

   public void playAlert()
   {
      player.playAlarm(createSoundTaskBySoundEvents(SoundEvents.Alarm));
   }

	/**
	 * Events are dropped, not queued, while the player reports an alarm.
	 */
	public void playEvent(SoundEvents soundEvent)
	{
		if (!player.isAlarm())
		{
			player.add(createSoundTaskBySoundEvents(soundEvent));
         player.play();
		}
	}

	/**
	 * Each task carries all three sources, and SoundTask tries them in order: the preference file,
	 * then the downloaded server file, then the bundled resource.
	 */
	private SoundTask createSoundTaskBySoundEvents(SoundEvents soundEvent)
	{
		return new SoundTask(soundEvent.getResId(Core.getApplication()), soundEvent.getFile(), soundsParams.getSoundFileNameByEvent(soundEvent));
	}
}
