/*
 * Describes one sound to play and turns it into a ready MediaPlayer. A task can hold up to three
 * sources: a URI string, a file name in the app's private storage, and a raw resource id.
 * createMediaPlayer uses the first of these that is set, in that order. Callers build a task and
 * then ask it for a player; a null result means no source was set or creation failed.
 */
package ru.zenrenix.www.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import ru.zenrenix.www.utils.Logger;

/**
 * Класс инкапсулирующий описание объекта воспроизведения.
 */
public class SoundTask
{
	/**
	 * The resource id counts as set only when it is greater than zero, so 0 or -1 means there is
	 * no resource.
	 */
	private int     resId   = 0;
	private String  file    = "";
	private String  resFile = "";

	SoundTask(int resId, String resFile)
	{
		this.resId = resId;
		this.resFile = resFile;
	}

	SoundTask(int resId, String file, String resFile)
	{
		this.resId = resId;
		this.resFile = resFile;
		this.file = file;
	}

   SoundTask(String file)
   {
		this.resFile = "";
		this.resId = 0;
		this.file = file;
   }

	@Override
	public String toString()
	{
		return "SoundPlay [" + resId + "; " + file + "; " + resFile+ "]";
	}

	/**
	 * Tries the URI file first, then the private-storage file, then the raw resource, and returns
	 * null when none is set. Any exception is logged, any player built so far is released, and
	 * null is returned.
	 */
	MediaPlayer createMediaPlayer(Context context)
	{
		MediaPlayer mediaPlayer = null;
		try
		{
			if (isFileNotNull())
			{
            // Создаем Mediaplayer с параметрами заданного файла
            Uri notification = Uri.parse(this.file);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, notification);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
			}
         else
			if (isResFileNotNull())
			{
            mediaPlayer = new MediaPlayer();
            // The finally block closes the stream once setDataSource has returned, and also when
            // setDataSource throws.
            FileInputStream fis = context.openFileInput(this.resFile);
            try
            {
               FileDescriptor fd = fis.getFD();
               mediaPlayer.setDataSource(fd);
            }
            finally
            {
               fis.close();
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
			}
         else
            if (isResIdNotNull())
            {
               // Создаем Mediaplayer с параметрами ресурса
               mediaPlayer = MediaPlayer.create(context, this.resId);
               mediaPlayer.setLooping(false);
            }
			return mediaPlayer;
		}
		catch (Exception ex)
		{
			Logger.error("createMediaPlayer " + this.toString() + " error: " + ex.toString());
			if (mediaPlayer != null)
				mediaPlayer.release();
			return null;
		}
	}

   /**
    * True when either string source is non-null and non-empty; the resource id is not checked.
    */
   boolean isFileOrResFileNotNull()
   {
      return isResFileNotNull() || isFileNotNull();
   }

   private boolean isResFileNotNull()
   {
      return !(this.resFile == null || this.resFile.equals(""));
   }

   private boolean isFileNotNull()
   {
      return !(this.file == null || this.file.equals(""));
   }

   private boolean isResIdNotNull()
   {
      return resId > 0;
   }

}
