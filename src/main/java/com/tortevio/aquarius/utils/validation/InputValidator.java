/*
 * Contract for checking EditText or string input against a rule, either as one value or as a
 * comma-separated list.
 */
package com.tortevio.aquarius.utils.validation;

import android.widget.EditText;

public interface InputValidator {

  public boolean isValid(EditText value);

  public boolean isValid(String string);

  public boolean commaSeparatedInputValid(EditText equation);

  public boolean commaSeparatedInputValid(String string);

}
