/*
 * Lets the user take a camera photo for one PhotoTask, chosen by the "id" extra, preview it, and
 * queue it for sending. On each resume the task is looked up in PhotoStorage again. A valid task
 * shows its preview, and a task that is not yet executing starts the camera after the CAMERA
 * permission check. The camera request code is the task id, so onActivityResult can find the task
 * again. A successful shot moves the task to waiting-send and a failed one back to
 * waiting-execution. The send button marks the task for sending and asks PhotoStorage to check for
 * pending sends.
 */
package ru.zenrenix.www.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Photo.PhotoTask;

public class PhotoDialogAct extends CommonAct implements View.OnClickListener
{
	private static final int REQUEST_PERMISSION = 102;
	private PhotoTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_dialog);
		findViewById(R.id.btn_remake).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A missing task or a cancelled capture both close the dialog, and the task is reset so it
		// can be shot again.
		if (findAndLoadTaskById(requestCode) && resultCode == RESULT_OK)
		{
			task.setWaitingSend();
			showTaskResult();
		}
		else
		{
			if (task != null)
				task.setWaitingExecution();
			finish();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_remake:
				remake();
				break;
			case R.id.btn_send:
				// The task is flagged before checkNeedSendTask runs, so that check sees it as
				// ready to send.
				task.setNeedSend();
				PhotoStorage.getInstance().checkNeedSendTask();
				finish();
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode == REQUEST_PERMISSION  && grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED)
			remake();
		else
			finish();
	}

	private void init()
	{
		// A task id that is not found, or a finishing activity, closes the dialog without touching
		// the camera.
		if (!findAndLoadTaskById(getIntent().getIntExtra("id", 0)) || isFinishing())
			finish();
		else
		{
			if (task.isValid())
				showTaskResult();
			else if(!task.isExecution())
				remake();
		}
	}

	private boolean findAndLoadTaskById(int id)
	{
		task = PhotoStorage.getInstance().getTaskByID(id);
		return task != null;
	}

	private void remake()
	{
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
		else
		{
			// The task is marked executing before the camera intent is sent, so a resume during
			// capture does not launch it again.
			task.setExecution();

			// начиная с Android 7.0 разрешаем передачу file:// URI камере
			if (Build.VERSION.SDK_INT >= 24) {
				try {
					Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
					m.invoke(null);
				}
				catch (Exception e) {
					// A failure here is only printed, and the capture intent is still sent.
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, task.getUri());
			// Using the task id as the request code is what lets onActivityResult reload the
			// matching task.
			startActivityForResult(intent, task.getId());
		}
	}

	private void showTaskResult()
	{
		setTextInTextView(R.id.tv_title, task.getName(this));
		// The send button is hidden while the task is waiting for confirmation.
		setViewVisibility(R.id.btn_send, !task.isWaitingConfirm());

		ImageView preview = (ImageView)findViewById(R.id.iv_photo);

		if (preview != null && task.isValid())
			preview.setImageBitmap(task.getPreviewPhoto());
	}

	public static boolean show(Context context, int id)
	{
		try
		{
			Intent intent = new Intent(context, PhotoDialogAct.class);
			intent.putExtra("id", id);
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
		return true;
	}
}
