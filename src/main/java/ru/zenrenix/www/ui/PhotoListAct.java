/*
 * Lists the pending PhotoTasks from PhotoStorage and shows each one's name, status, icon and
 * upload progress. The screen closes with a toast if there is nothing to shoot, and later closes
 * whenever the list becomes empty. While resumed it is registered with PhotoStorage both as a
 * whole-list listener and as a per-row listener. Per-row updates look up the row view last bound
 * for that task id in tasksRow, so a single row can be redrawn without rebuilding the list. Both
 * callbacks post their work with runOnUiThread, so views are only touched on the UI thread.
 */
package ru.zenrenix.www.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.R;
import ru.zenrenix.www.Storage.Photo.PhotoStorage;
import ru.zenrenix.www.Storage.Photo.PhotoTask;
import ru.zenrenix.www.Storage.Photo.PhotoTaskList;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.interfaces.UpdateRowListener;
import ru.zenrenix.www.utils.Logger;

public class PhotoListAct extends CommonListAct implements UpdateListener,UpdateRowListener
{
	/**
	 * Maps task id to the row view most recently bound by configureView. It is cleared on every
	 * full refresh, because the adapter rebinds the views.
	 */
	private SparseArray<View> tasksRow  = new SparseArray<>();
	/**
	 * Starts as an empty list so getListCount works even if fetching from PhotoStorage throws in
	 * onCreate.
	 */
	private PhotoTaskList tasks         = new PhotoTaskList();

	@Override
	protected int getRowLayoutResource()
	{
		return R.layout.photo_list_item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			tasks = PhotoStorage.getInstance().getTasksList();
			if(tasks.isEmpty())
			{
				Core.showToast(getString(R.string.s_no_need_pass));
				finish();
			}
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PhotoStorage.getInstance().setListener(this, this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PhotoStorage.getInstance().setListener(null, null);
	}

	@Override
	protected Object getListItem(int position)
	{
		// Out-of-range positions return null, which configureView and onClickItem both skip.
		return position >= 0 && position < tasks.size() ? tasks.get(position) : null;
	}

	@Override
	protected int getListCount()
	{
		return tasks.size();
	}

	@Override
	protected void configureView(int position, View view)
	{
		PhotoTask task = (PhotoTask)getListItem(position);
		if (task != null)
		{
			configureRow(task, view);
			tasksRow.put(task.getId(), view);
		}
	}

	@Override
	protected void onClickItem(int position, View view)
	{
		PhotoTask task = (PhotoTask)getListItem(position);
		// Tasks that are uploading cannot be opened, so a photo is not retaken while it is being
		// sent.
		if (task != null && !task.isSending())
			PhotoDialogAct.show(this, task.getId());
	}

	@Override
	public void update()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				PhotoListAct.super.update();
				tasksRow.clear();
				if (getListCount() == 0)
					finish();
			}
		});
	}

	@Override
	public void updateRow(final Object o)
	{
		final PhotoTask task = (PhotoTask)o;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (task != null)
				{
					View view = tasksRow.get(task.getId());
					// A task with no bound row, for example one scrolled out of view or one
					// updated before the next full refresh, is ignored here.
					if (view != null)
						configureRow(task, view);
				}
			}
		});
	}

	private void configureRow(PhotoTask task, View view)
	{
		try
		{
			((TextView) view.findViewById(R.id.tv_title)).setText(task.getName(this));
			((TextView) view.findViewById(R.id.tv_status)).setText(task.getStatusText(this));
			((ImageView) view.findViewById(R.id.iv_photo)).setImageResource(task.getStatusIcon());

			ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_send);
			progress.setVisibility(task.isSending() ? View.VISIBLE : View.INVISIBLE);
			// The bar's maximum and progress come from the task's part counts, so it fills as the
			// parts are received.
			progress.setMax(task.getPartsCountForView());
			progress.setProgress(task.getReceivedPartsForView());
		}
		catch (Exception e)
		{
			Logger.error(e);
		}
	}

	public static boolean show(Context context)
	{
		try
		{
			context.startActivity(new Intent(context, PhotoListAct.class));
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
		return true;
	}

	@Override
	protected int getCaptionResource()
	{
		return R.string.s_camera_angles;
	}
}
