/*
 * Declares one callback that reports that fragment instantiation has finished.
 */
package com.talrimex.mbedriftsnett.activity.calltransfer;

interface OnInstantiateCompleteListener {
    void onFragmentInstationationComplete();
}
