/*
 * Writes each parameter's bytes to a private app file in the background, deleting any earlier file
 * of that name first, and sends the parameter's code to its handler after each write.
 */
package ru.zenrenix.www.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.misc.SaveFileParam;

/**
 * Асинхронная запись файла
 */
public class SaveFileAT extends AsyncTask<SaveFileParam, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(SaveFileParam... data) {
		try {
			FileOutputStream fos = null;
			// With no parameters or no main activity nothing is written and false is returned; a
			// failed write ends the loop, leaving later files unwritten.
			if (data != null && data.length > 0 && Core.getMainActivity() != null) {
				for (int x = 0; x < data.length; ++x) {
					SaveFileParam param = data[x];
					Core.getMainActivity().deleteFile(param.fileName);
					try {
						fos = Core.getMainActivity().openFileOutput(param.fileName, Context.MODE_PRIVATE);
						fos.write(param.body, 0, param.body.length);
						fos.flush();
					} finally {
						if (fos != null) {
							fos.close();
							fos = null;
						}
					}

					// Отправляем сообщение с кодом
					if (param.handler != null)
						param.handler.sendEmptyMessage(param.code);
				}

				return true;
			}
			return false;
		} catch (Exception ex) {
			Logger.error(ex);
			return false;
		}
	}
}
