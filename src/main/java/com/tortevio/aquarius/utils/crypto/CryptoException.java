/*
 * Checked exception for the crypto helpers, built from a message, a cause, or both.
 */
package com.tortevio.aquarius.utils.crypto;

public class CryptoException extends Exception {

  public CryptoException(String msg, Exception x) {
    super(msg, x);
  }

  public CryptoException(Throwable cause) {
    super(cause);
  }

  public CryptoException(String cause) {
    super(cause);
  }
}
