/*
 * Reports the end of a click-to-call request to its listener and logs whether it succeeded. Both
 * outcomes lead to the same onClickToCallFinished call.
 */
package com.talrimex.mbedriftsnett.service.clicktocall;

import com.tortevio.aquarius.net.AsyncHttpResponse;
import com.tortevio.aquarius.net.ServiceResult;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.service.DefaultTaskCallback;
import com.talrimex.mbedriftsnett.utils.Log;

public class ClickToCallRequestCallback extends DefaultTaskCallback {

  private final ClickToCallCallback callback;
  private final Log log;

  public ClickToCallRequestCallback(ClickToCallCallback callback, ErrorHandler errorHandler) {
    super(errorHandler);
    this.callback = callback;
    this.log = new Log();
  }

  /**
   * Adds nothing to the default conversion of the response.
   */
  @Override
  public ServiceResult createServiceResult(AsyncHttpResponse response) {
    return super.createServiceResult(response);
  }

  @Override
  public void onSuccess(ServiceResult result) {
    log.d("Click to call completed successfully.");
    callback.onClickToCallFinished();
  }

  /**
   * Failures are only logged at debug level and are not passed to the error handler.
   */
  @Override
  public void onFailure(ServiceResult result) {
    log.d("Click to call completed with failure.");
    callback.onClickToCallFinished();
  }
}
