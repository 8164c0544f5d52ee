/*
 * Receives the hunt groups after a queue state change, or a bare failure notice.
 */
package com.talrimex.mbedriftsnett.service.status;

import com.talrimex.mbedriftsnett.domain.HuntGroup;

import java.util.List;

public interface SetQueueStateServiceCallback {

    void onSuccess(List<HuntGroup> huntGroups);

    void onFailure();

}
