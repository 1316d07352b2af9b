/*
 * Measures the delay between sending a message and its confirmation. addMsg records an id with the
 * current time. confirmMsg adds the elapsed milliseconds of the oldest pending entry with that id
 * to the totals and then removes the entry. The getters report the count and the integer mean. All
 * access is synchronized on the instance.
 */
package ru.zenrenix.www.misc;

import java.util.ArrayList;

import ru.zenrenix.www.utils.Logger;

public class DelayCounter
{
	private long totalDelay = 0;
	private int totalCounter = 0;
	private ArrayList<MessageAndTime> delayList = new ArrayList<MessageAndTime>();

	public DelayCounter()
	{
		super();
	}
	
	public int getTotalCount()
	{
		synchronized (this)
		{
			return totalCounter;
		}
	}
	
	public int getTotalAVG()
	{
		synchronized (this)
		{
			return (int) (totalDelay/totalCounter);
		}
	}

	public void addMsg(int id)
	{
		synchronized (this)
		{
			try
			{
				if (delayList == null)
				{
					delayList = new ArrayList<MessageAndTime>();
				}
				delayList.add(new MessageAndTime(id));
			}
			catch (Exception ex)
			{
				Logger.error(ex);
			}
		}
	}

	public void confirmMsg(int id)
	{
		synchronized (this)
		{
			try
			{
				if (delayList != null && delayList.size() > 0)
				{
					for (int i = 0; i < delayList.size(); i++)
					{
						// Only the first match is taken, so with duplicate ids the earliest one
						// sent is confirmed first; unknown ids are ignored.
						if (delayList.get(i).equals(id))
						{
							totalDelay += delayList.get(i).delay();
							totalCounter++;
							delayList.remove(i);
							break;
						}
					}
				}
			}
			catch (Exception ex)
			{
				Logger.error(ex);
			}
		}
	}

	/**
	 * Totals and the pending list are reset separately, and entries still pending are counted when
	 * they are later confirmed.
	 */
	public void clearCounters()
	{
		synchronized (this)
		{
			totalCounter = 0;
			totalDelay = 0;
		}
	}

	public void clearList()
	{
		synchronized (this)
		{
			if (delayList != null && delayList.size() > 0)
			{
				delayList.clear();
			}
		}
	}

	public static class MessageAndTime
	{
		private int code;
		private long timeSent;

		public MessageAndTime(int id)
		{
			this.code = id;
			this.timeSent = System.currentTimeMillis();
		}
		
		public int delay()
		{
			return (int) (System.currentTimeMillis() - timeSent);
		}
		
		public boolean equals(int code)
		{
			return this.code == code;
		}
	}

}
