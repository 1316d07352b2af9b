package ru.zenrenix.www.utils;

import java.util.LinkedList;

import ru.zenrenix.www.interfaces.IMessageBox;
import ru.zenrenix.www.interfaces.NetworkResultListener;

public class MessageBox implements IMessageBox {

	private LinkedList<CacheMessage> mMessagesArray = null;

	public MessageBox() {
		mMessagesArray = new LinkedList<CacheMessage>();
	}

	public class CacheMessage {
		public byte[] body;
		public int id;
		public NetworkResultListener listener;
	}

	/**
	 * Положить новое сообщение в очередь
	 * @param buff - Массив байт
	 * @param bufferLen - прочитанная длина сообщения
	 */
	public void push(byte[] buff, int id, int bufferLen) {
		CacheMessage msg = new CacheMessage();
		msg.body = new byte[bufferLen];

		try {
			System.arraycopy(buff, 0, msg.body, 0, bufferLen);
			msg.id = id;
		} catch (NullPointerException npe) {
			Logger.error(npe);
			npe.printStackTrace();
			return;
		}

		mMessagesArray.addLast(msg);
	}

	public void push(int id,NetworkResultListener listener) {
		CacheMessage msg = new CacheMessage();
		msg.id = id;
		msg.listener=listener;
		mMessagesArray.addLast(msg);
	}
	
	/**
	 * Извлечь сообщение из очереди
	 * @param index - Индекс сообщения
	 * @return CacheMessage
	 * @throws NullPointerException the null pointer exception
	 */
	public CacheMessage pull(int index) throws NullPointerException {
		return mMessagesArray.get(index);
	}

	
	/*
	 * Возвращает сообщение по его номеру (из очереди не удаляется)
	 */
	public CacheMessage getByMsgId(int msgId) throws NullPointerException {
		CacheMessage tmessage=null;
		  for(int i=0;i<mMessagesArray.size();i++)
		  {
			tmessage = mMessagesArray.get(i);
			if(msgId == tmessage.id )
			{
				return tmessage;
			}
		  }
		  return null;
	}
	

	
	
	
	public void removeMsg(CacheMessage msg)
	{
		mMessagesArray.remove(msg);
	}
	
	/**
	 * Check empty cache.
	 * 
	 * @return true, if cache is empty
	 */
	@Override
	public boolean isEmpty() {
		return mMessagesArray.isEmpty();
	}

	@Override
	public int getSize() {
		return mMessagesArray.size();
	}
}
