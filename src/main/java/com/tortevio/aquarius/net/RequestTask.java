package com.tortevio.aquarius.net;

import android.os.AsyncTask;
import android.util.Log;

public class RequestTask extends AsyncTask<Request, Void, ServiceResult> {
  private final TaskCallback callback;
  private final HttpConnectionConfig config;
  private final boolean validateContentType;

  public RequestTask(final TaskCallback callback, final HttpConnectionConfig config, final boolean validateContentType) {
    this.callback = callback;
    this.config = config;
    this.validateContentType = validateContentType;
  }

  @Override
  protected ServiceResult doInBackground(final Request... requests) {
    final Request request = requests[0];
    final AsyncHttpConnection httpConnection = new AsyncHttpConnection(config, validateContentType);
    final ServiceResult result = callback.createServiceResult(httpConnection.sendRequest(request));
    useServiceResultInBackground(result);
    return result;
  }

  /**
   * This method will be called in the background thread, right after this
   * service result object was created. It is intended to make some computations
   * on this object in background but it is not recommended to do long-lasting
   * operations here, because this may prevent the task from finishing (therefore,
   * publishing results) in a reasonable time. Use it at your own risk and only when
   * you know what you are doing!
   *
   * @param result service result created in background
   */
  public void useServiceResultInBackground(final ServiceResult result) {
  }

  @Override
  protected void onPostExecute(final ServiceResult result) {
    final long start = System.currentTimeMillis();
    if (result.wasSuccess()) {
      callback.onSuccess(result);
    } else {
      callback.onFailure(result);
    }
    Log.d("Aquarius", "Time spent in onPostExecute (" + this.getClass().getSimpleName() + "): " + (System.currentTimeMillis() - start));
  }

}
