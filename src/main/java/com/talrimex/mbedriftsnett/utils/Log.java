/*
 * Supplies the "MB" log tag to the LogBase logging base class.
 */
package com.talrimex.mbedriftsnett.utils;

import com.tortevio.aquarius.utils.log.LogBase;

public class Log extends LogBase {
    public String getLogTag() { return "MB"; }
}
