/*
 * Unchecked signal that a call transfer has no target number.
 */
package com.talrimex.mbedriftsnett.service.calltransfer;

class MissingTransferToValueException extends RuntimeException {
}
