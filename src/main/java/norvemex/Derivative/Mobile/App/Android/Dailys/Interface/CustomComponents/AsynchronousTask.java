/*
 * Wraps Android's AsyncTask so behavior comes from callbacks installed by the setters rather than
 * from subclassing. It is started with one integer task ID. The background callback gets that ID
 * off the UI thread and may call PublishProgress to reach the progress callback on the UI thread.
 * The same ID is finally passed to the post-execute callback.
 */
package norvemex.Derivative.Mobile.App.Android.Dailys.Interface.CustomComponents;

import android.os.AsyncTask;

public class AsynchronousTask extends AsyncTask<Integer, Integer, Integer>
{
    public void SetDoInBackgroundFunction(DoInBackgroundFunction doInBackgroundFunction)
    {
        _doInBackgroundFunction = doInBackgroundFunction;
    }

    DoInBackgroundFunction _doInBackgroundFunction;

    public interface DoInBackgroundFunction
    {
        public void doInBackground(int arguments);
    }

    public void SetOnPostExecuteFunction(OnPostExecuteFunction onPostExecuteFunction)
    {
        _onPostExecuteFunction = onPostExecuteFunction;
    }

    OnPostExecuteFunction _onPostExecuteFunction;

    public interface OnPostExecuteFunction
    {
        public void onPostExecute(int result);
    }

    public void SetOnProgressUpdateFunction(OnProgressUpdateFunction onProgressUpdateFunction)
    {
        _onProgressUpdateFunction = onProgressUpdateFunction;
    }

    OnProgressUpdateFunction _onProgressUpdateFunction;

    public interface OnProgressUpdateFunction
    {
        public void onProgressUpdate(int parameters);
    }

    public void PublishProgress(int progress)
    {
        publishProgress(progress);
    }

    protected Integer doInBackground(Integer... codes)
    {
        // Only the first argument is read, so execute must be given at least one value.
        int taskID = codes[0];

        if (_doInBackgroundFunction != null)
        {
            // Exceptions from the callback are caught and dropped, so the task still returns the
            // ID and onPostExecute still runs.
            try
            {
                _doInBackgroundFunction.doInBackground(taskID);
            }
            catch (Exception ex)
            {
            }
        }

        return taskID;
    }

    protected void onProgressUpdate(Integer... values)
    {
        if (_onProgressUpdateFunction != null)
            _onProgressUpdateFunction.onProgressUpdate(values[0]);
    }

    protected void onPostExecute(Integer result)
    {
        if (_onPostExecuteFunction != null)
            _onPostExecuteFunction.onPostExecute(result);
    }
}
