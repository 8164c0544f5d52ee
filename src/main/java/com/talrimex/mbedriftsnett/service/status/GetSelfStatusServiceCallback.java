/*
 * Receives a SelfStatus on success, or a failure notice carrying no details.
 */
package com.talrimex.mbedriftsnett.service.status;

import com.talrimex.mbedriftsnett.domain.SelfStatus;

public interface GetSelfStatusServiceCallback {
    void onSelfStatusSuccess(SelfStatus selfStatus);

    void onGetSelfStatusFailure();
}
