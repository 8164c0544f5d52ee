/*
 * Accepts a string only if it parses as a URI with a host. "/path" and "mailto:x" fail, and null
 * or malformed text returns false.
 */
package com.tortevio.aquarius.utils.validation;

import java.net.URI;

public class UrlValidator {
  public static boolean isValid(String url) {
    try {
      URI uri = URI.create(url);
      if (uri == null || uri.getHost() == null) {
        return false;
      }
      return true;
    } catch (IllegalArgumentException iae) {
      return false;
    } catch (NullPointerException npe) {
      return false;
    }
  }
}
