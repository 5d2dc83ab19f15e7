package unnamed;

import android.os.AsyncTask;

/**
 * The base of the app's background tasks.
 */
public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
