/*
 * A single-method action interface whose execute may fail with PermissionException.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import com.talrimex.mbedriftsnett.utils.PermissionException;

public interface Command {
    public void execute() throws PermissionException;
}
