/*
 * Adapts an IAsyncHandler to an AsynchronousTask, so callers supply only a task id and the
 * handler's two methods.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Helper;

import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.AsynchronousTask;
import norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents.IAsyncHandler;

public class BackgroundTaskHelper
{
	/**
	 * Runs handler.ExecuteTask(taskId) in the background, then handler.PostExecute(taskId) on the
	 * UI thread, also when the task threw.
	 */
	public static void StartATask(int taskId, final IAsyncHandler<Integer, Integer> handler)
	{
		AsynchronousTask task = new AsynchronousTask();
		task.SetDoInBackgroundFunction(new AsynchronousTask.DoInBackgroundFunction()
		{
			@Override
			public void doInBackground(int id)
			{
				handler.ExecuteTask(id);
			}
		});
		task.SetOnPostExecuteFunction(new AsynchronousTask.OnPostExecuteFunction()
		{
			@Override
			public void onPostExecute(int id)
			{
				handler.PostExecute(id);
			}
		});
		// A new task is built for each call and given taskId, which both callbacks receive as id.
		task.execute(taskId);
	}
}
