/*
 * Checks text against a regular expression that must match the whole string, and checks
 * comma-separated lists piece by piece. A null or empty expression makes every input valid.
 */
package com.tortevio.aquarius.utils.validation;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

public class InputValidatorRegexp implements InputValidator {
  private final Pattern pattern;
  
  public InputValidatorRegexp(String regexp) {
    if (TextUtils.isEmpty(regexp)) {
      pattern = null;
    } else {
      pattern = Pattern.compile(regexp);
    }
  }
  
  @Override
  public boolean isValid(EditText value) {
    if (value == null) {
      return false;
    }
    return isValid(value.getText().toString());
  }
  
  @Override
  public boolean isValid(String string) {
    // With a pattern, null or empty text fails. Without one, anything passes, even null.
    return pattern == null ||
        (!TextUtils.isEmpty(string) && pattern.matcher(string).matches());
  }

  /* (non-Javadoc)
   * @see com.tortevio.aquarius.utils.validation.InputValidator#commaSeparatedInputValid(android.widget.EditText)
   */
  @Override
  public boolean commaSeparatedInputValid(EditText value) {
    if (value == null) {
      return false;
    }
    return commaSeparatedInputValid(value.getText().toString());
  }
  
  /* (non-Javadoc)
   * @see com.tortevio.aquarius.utils.validation.InputValidator#commaSeparatedInputValid(java.lang.String)
   */
  @Override
  public boolean commaSeparatedInputValid(String string) {
    // The string must not be null. Pieces are trimmed and blank ones skipped, so "a, ,b" checks
    // only "a" and "b", and "" returns true.
    for (String value : string.split(",")) {
      value = value.trim();
      if (!TextUtils.isEmpty(value) && !isValid(value)) {
        return false;
      }
    }
    return true;
  }
}
