/*
 * Holds its own copy of the one-number numbers for the spinner and maps a number to its position,
 * treating a null input list as empty.
 */
package com.talrimex.mbedriftsnett.activity.status.onenumbernumbers;

import java.util.ArrayList;
import java.util.List;

public class OneNumberNumbersDataSource {

    private List<String> oneNumberNumbers = new ArrayList<>();

    public OneNumberNumbersDataSource(List<String> oneNumberNumbers) {
        loadNumbers(oneNumberNumbers);
    }

    public List<String> getOneNumberNumbers() {
        return oneNumberNumbers;
    }

    /**
     * Compares with equals; a missing or null number yields 0, the first entry.
     */
    public int getIndex(String numberToFind) {
        for (int i = 0; i < oneNumberNumbers.size(); i++) {
            if (oneNumberNumbers.get(i).equals(numberToFind)) {
                return i;
            }
        }
        return 0;
    }

    private void loadNumbers(List<String> oneNumberNumbers) {
        if (oneNumberNumbers != null) {
            this.oneNumberNumbers.addAll(oneNumberNumbers);
        }
    }
}
