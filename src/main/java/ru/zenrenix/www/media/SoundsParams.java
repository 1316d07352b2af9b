/*
 * Holds the server-provided mapping from event numbers to downloaded sound ids, and resolves an
 * event to the name of a stored file.
 */
package ru.zenrenix.www.media;

import java.io.Serializable;
import java.util.ArrayList;

import ru.zenrenix.www.utils.Utils;

public class SoundsParams implements Serializable
{
	private ArrayList<SoundsParam> soundsParams;

	SoundsParams()
	{
		soundsParams = new ArrayList<SoundsParams.SoundsParam>();
	}

	public SoundsParams(int size)
	{
		soundsParams = new ArrayList<SoundsParams.SoundsParam>(size);

	}

	/**
	 * Returns "<soundId>.s" for the first entry that matches the event number and whose file
	 * exists, so a later duplicate is used if an earlier one's file is missing. Events with a
	 * negative number always give null.
	 */
	String getSoundFileNameByEvent(SoundEvents soundEvent)
	{
		if (this.soundsParams != null && soundEvent.isCustomEvent())
		{
			for (SoundsParam s : this.soundsParams)
			{
				if (s.equals(soundEvent))
				{
               if (Utils.isExistFile(s.soundId + ".s"))
					   return s.soundId + ".s";
				}
			}
		}

		return null;
	}

	public void add(int soundEvents, int soundId)
	{
		this.soundsParams.add(new SoundsParam(soundEvents, soundId));
	}
	private class SoundsParam implements Serializable
	{
		int soundEvents = -1; // id события
		int soundId = -1;     // id файла на сервере

		private SoundsParam(int soundEvents, int soundId)
		{
			this.soundEvents = soundEvents;
			this.soundId = soundId;
		}

		/**
		 * This is an overload, not an override of Object.equals; it compares the stored number
		 * with the event's number.
		 */
		public boolean equals(SoundEvents sound)
		{
			return this.soundEvents == sound.number;
		}


	}
}
