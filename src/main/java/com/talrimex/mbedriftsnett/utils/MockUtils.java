/*
 * Generates random sample data: a full name from two fixed ten-entry lists, and an eight-digit
 * number string.
 */
package com.talrimex.mbedriftsnett.utils;

import java.util.Arrays;
import java.util.List;

public class MockUtils {

    static List<String> fornavn = Arrays.asList("Ola", "Kari", "Nils", "Ingrid", "Lars", "Sigrid", "Knut",
            "Astrid", "Olav", "Liv");
    static List<String> etternavn = Arrays.asList("Nordmann", "Fjellvik", "Bekkestad", "Lund", "Haugland", "Strandli",
            "Myrvold", "S\u00f8rdal", "Vangsnes", "Eik");


    /**
     * Each index is (int)(Math.random() * size), which stays within 0..size-1 because Math.random
     * returns values below 1.
     */
    public static String tilfeldigNavn() {
        return fornavn.get((int) (Math.random() * fornavn.size())) + " " +
                etternavn.get((int) (Math.random() * etternavn.size()));
    }


    public static String tilfeldigNummer() {
        int base = 2;
        int basisTall = 9999999;
        double tilfeldig = Math.random();//tilfeldig desimaltall mellom 0 og 1
        // The first digit lies in 2..8; for example, r = 0.25 gives (int)(2 + 1.75) = 3.
        int start = (int) (base + tilfeldig * (9 - base));
        // The same random value sets the seven-digit tail, rounded and zero-padded: r = 0.25 gives
        // 2499999.75, printed as 2500000, so the result is 32500000.
        return String.format("%d%07.0f", start, basisTall * tilfeldig);
    }
}
