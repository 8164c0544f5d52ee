/*
 * Receives a deferred Command to run once a missing permission is granted.
 */
package com.talrimex.mbedriftsnett.view.dialer;

import com.talrimex.mbedriftsnett.adapter.support.Command;

public interface PermissionCallback {

	void noPermission(Command command);
}
