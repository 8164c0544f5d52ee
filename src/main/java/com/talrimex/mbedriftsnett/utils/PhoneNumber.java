/*
 * Parses a raw dialled or logged phone string into a country code, a national number, an optional
 * four-digit queue id and a mobile or fixed type, and formats the result for display or dialling.
 * parse keeps only digits, '+', '*' and '#', then returns a cached instance or runs the private
 * constructor. The constructor strips a leading queue block, finds the longest known dialling
 * prefix and removes it, then strips a queue block again now that the country is known. Numbers
 * with no recognised international prefix default to Norway. Instances are shared through a cache
 * that is never cleared, and equality depends only on the cleaned input string.
 */
package com.talrimex.mbedriftsnett.utils;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A phone number split into country code, local number and an optional queue number.
 * The actual number is the input with invalid characters stripped; the number has the
 * country code and any queue prefix removed.
 */
public class PhoneNumber implements Serializable {
    /**
     * Compared with the parsed national number by isHidden.
     */
    public static final String NUMBER_HIDDEN = "00000000";
    /**
     * A queue-routed number starts with "10", has a four-digit queue id at indexes 2 to 6 and the
     * rest of the number after that, and must be at least 9 characters long to be treated as such.
     */
    private static final String QUEUE_PREFIX = "10";
    private static final int QUEUE_NUMBER_LENGTH = 9;
    private static final int QUEUE_NUMBER_START = 2;
    private static final int QUEUE_NUMBER_END = 6;
    /**
     * Equals the length of the longest key in the table ("39066"), so getCountryCode tries
     * prefixes from five digits down to one.
     */
    private static final int MAX_NUMBERS_IN_COUNTRY_CODE = 5;
    private static final String COUNTRY_NORWAY = "47";
    /**
     * String.matches must match the whole input, so these patterns need the entire string to be
     * digits after an optional "+" or "00". A bare run of at least 9 digits is treated as already
     * carrying a country code.
     */
    private static final String COUNTRY_PREFIX_TSG_REGEXP = "^(\\d{9,})";
    private static final String COUNTRY_PREFIX_PLUSSED_REGEXP = "^(\\+)(\\d{7,})";
    private static final String COUNTRY_PREFIX_ZERO_ZERO_REGEXP = "^(00)(\\d{7,})";
    public static final String QUEUE_NUMBER_FORMAT = "(%s) %s";
    /**
     * Keyed by the string after stripInvalidCharacters; every access is synchronized on the map
     * itself, and entries are never removed.
     */
    private static final Map<String, PhoneNumber> sParseCache = new HashMap<>();
    public static final int NUMBER_NORMAL_LENGTH = 8;
    /**
     * Values for type; only Norwegian numbers can become MOBILE.
     */
    public static final int MOBILE = 0;
    public static final int FIXED = 1;
    /**
     * Maps dialling prefixes to region codes. Some prefixes extend others, such as "1" and "1242",
     * which is why getCountryCode tries the longest prefix first.
     */
    private static Map<String, String> sCountryCodes = new HashMap<>();
    /**
     * Static initialisers run in textual order, so this instance is built before the static block
     * below fills sCountryCodes. It is created directly through the constructor and never enters
     * the parse cache.
     */
    public static final PhoneNumber HIDDEN = new PhoneNumber(NUMBER_HIDDEN);

    static {
        sCountryCodes.put("1", "US");
        sCountryCodes.put("1242", "BS");
        sCountryCodes.put("1246", "BB");
        sCountryCodes.put("1264", "AI");
        sCountryCodes.put("1268", "AG");
        sCountryCodes.put("1284", "VG");
        sCountryCodes.put("1340", "VI");
        sCountryCodes.put("1345", "KY");
        sCountryCodes.put("1441", "BM");
        sCountryCodes.put("1473", "GD");
        sCountryCodes.put("1649", "TC");
        sCountryCodes.put("1664", "MS");
        sCountryCodes.put("1670", "MP");
        sCountryCodes.put("1671", "GU");
        sCountryCodes.put("1684", "AS");
        sCountryCodes.put("1721", "SX");
        sCountryCodes.put("1758", "LC");
        sCountryCodes.put("1767", "DM");
        sCountryCodes.put("1784", "VC");
        sCountryCodes.put("1787", "PR");
        sCountryCodes.put("1809", "DO");
        sCountryCodes.put("1829", "DO");
        sCountryCodes.put("1849", "DO");
        sCountryCodes.put("1868", "TT");
        sCountryCodes.put("1869", "KN");
        sCountryCodes.put("1876", "JM");
        sCountryCodes.put("1939", "PR");
        sCountryCodes.put("20", "EG");
        sCountryCodes.put("211", "SS");
        sCountryCodes.put("212", "MA");
        sCountryCodes.put("213", "DZ");
        sCountryCodes.put("216", "TN");
        sCountryCodes.put("218", "LY");
        sCountryCodes.put("220", "GM");
        sCountryCodes.put("221", "SN");
        sCountryCodes.put("222", "MR");
        sCountryCodes.put("223", "ML");
        sCountryCodes.put("224", "GN");
        sCountryCodes.put("225", "CI");
        sCountryCodes.put("226", "BF");
        sCountryCodes.put("227", "NE");
        sCountryCodes.put("228", "TG");
        sCountryCodes.put("229", "BJ");
        sCountryCodes.put("230", "MU");
        sCountryCodes.put("231", "LR");
        sCountryCodes.put("232", "SL");
        sCountryCodes.put("233", "GH");
        sCountryCodes.put("234", "NG");
        sCountryCodes.put("235", "TD");
        sCountryCodes.put("236", "CF");
        sCountryCodes.put("237", "CM");
        sCountryCodes.put("238", "CV");
        sCountryCodes.put("239", "ST");
        sCountryCodes.put("240", "GQ");
        sCountryCodes.put("241", "GA");
        sCountryCodes.put("242", "CG");
        sCountryCodes.put("243", "CD");
        sCountryCodes.put("244", "AO");
        sCountryCodes.put("245", "GW");
        sCountryCodes.put("246", "IO");
        sCountryCodes.put("247", "AC");
        sCountryCodes.put("248", "SC");
        sCountryCodes.put("249", "SD");
        sCountryCodes.put("250", "RW");
        sCountryCodes.put("251", "ET");
        sCountryCodes.put("252", "SO");
        sCountryCodes.put("253", "DJ");
        sCountryCodes.put("254", "KE");
        sCountryCodes.put("255", "TZ");
        sCountryCodes.put("256", "UG");
        sCountryCodes.put("257", "BI");
        sCountryCodes.put("258", "MZ");
        sCountryCodes.put("260", "ZM");
        sCountryCodes.put("261", "MG");
        sCountryCodes.put("262", "RE");
        sCountryCodes.put("263", "ZW");
        sCountryCodes.put("264", "NA");
        sCountryCodes.put("265", "MW");
        sCountryCodes.put("266", "LS");
        sCountryCodes.put("267", "BW");
        sCountryCodes.put("268", "SZ");
        sCountryCodes.put("269", "KM");
        sCountryCodes.put("27", "ZA");
        sCountryCodes.put("290", "SH, TA");
        sCountryCodes.put("291", "ER");
        sCountryCodes.put("297", "AW");
        sCountryCodes.put("298", "FO");
        sCountryCodes.put("299", "GL");
        sCountryCodes.put("30", "GR");
        sCountryCodes.put("31", "NL");
        sCountryCodes.put("32", "BE");
        sCountryCodes.put("33", "FR");
        sCountryCodes.put("34", "ES");
        sCountryCodes.put("350", "GI");
        sCountryCodes.put("351", "PT");
        sCountryCodes.put("352", "LU");
        sCountryCodes.put("353", "IE");
        sCountryCodes.put("354", "IS");
        sCountryCodes.put("355", "AL");
        sCountryCodes.put("356", "MT");
        sCountryCodes.put("357", "CY");
        sCountryCodes.put("358", "FI");
        sCountryCodes.put("359", "BG");
        sCountryCodes.put("36", "HU");
        sCountryCodes.put("370", "LT");
        sCountryCodes.put("371", "LV");
        sCountryCodes.put("372", "EE");
        sCountryCodes.put("373", "MD");
        sCountryCodes.put("374", "AM");
        sCountryCodes.put("375", "BY");
        sCountryCodes.put("376", "AD");
        sCountryCodes.put("377", "MC");
        sCountryCodes.put("378", "SM");
        sCountryCodes.put("379", "VA");
        sCountryCodes.put("380", "UA");
        sCountryCodes.put("381", "RS");
        sCountryCodes.put("382", "ME");
        sCountryCodes.put("385", "HR");
        sCountryCodes.put("386", "SI");
        sCountryCodes.put("387", "BA");
        sCountryCodes.put("389", "MK");
        sCountryCodes.put("39", "IT");
        sCountryCodes.put("39066", "VA");
        sCountryCodes.put("40", "RO");
        sCountryCodes.put("41", "CH");
        sCountryCodes.put("420", "CZ");
        sCountryCodes.put("421", "SK");
        sCountryCodes.put("423", "LI");
        sCountryCodes.put("43", "AT");
        sCountryCodes.put("44", "GB");
        sCountryCodes.put("45", "DK");
        sCountryCodes.put("46", "SE");
        sCountryCodes.put("47", "NO");
        sCountryCodes.put("48", "PL");
        sCountryCodes.put("49", "DE");
        sCountryCodes.put("500", "FK");
        sCountryCodes.put("501", "BZ");
        sCountryCodes.put("502", "GT");
        sCountryCodes.put("503", "SV");
        sCountryCodes.put("504", "HN");
        sCountryCodes.put("505", "NI");
        sCountryCodes.put("506", "CR");
        sCountryCodes.put("507", "PA");
        sCountryCodes.put("508", "PM");
        sCountryCodes.put("509", "HT");
        sCountryCodes.put("51", "PE");
        sCountryCodes.put("52", "MX");
        sCountryCodes.put("53", "CU");
        sCountryCodes.put("54", "AR");
        sCountryCodes.put("55", "BR");
        sCountryCodes.put("56", "CL");
        sCountryCodes.put("57", "CO");
        sCountryCodes.put("58", "VE");
        sCountryCodes.put("590", "GP");
        sCountryCodes.put("591", "BO");
        sCountryCodes.put("592", "GY");
        sCountryCodes.put("593", "EC");
        sCountryCodes.put("594", "GF");
        sCountryCodes.put("595", "PY");
        sCountryCodes.put("596", "MQ");
        sCountryCodes.put("597", "SR");
        sCountryCodes.put("598", "UY");
        sCountryCodes.put("60", "MY");
        sCountryCodes.put("61", "AU");
        sCountryCodes.put("62", "ID");
        sCountryCodes.put("63", "PH");
        sCountryCodes.put("64", "NZ");
        sCountryCodes.put("65", "SG");
        sCountryCodes.put("66", "TH");
        sCountryCodes.put("670", "TL");
        sCountryCodes.put("672", "NF");
        sCountryCodes.put("673", "BN");
        sCountryCodes.put("674", "NR");
        sCountryCodes.put("675", "PG");
        sCountryCodes.put("676", "TO");
        sCountryCodes.put("677", "SB");
        sCountryCodes.put("678", "VU");
        sCountryCodes.put("679", "FJ");
        sCountryCodes.put("680", "PW");
        sCountryCodes.put("681", "WF");
        sCountryCodes.put("682", "CK");
        sCountryCodes.put("683", "NU");
        sCountryCodes.put("685", "WS");
        sCountryCodes.put("686", "KI");
        sCountryCodes.put("687", "NC");
        sCountryCodes.put("688", "TV");
        sCountryCodes.put("689", "PF");
        sCountryCodes.put("690", "TK");
        sCountryCodes.put("691", "FM");
        sCountryCodes.put("692", "MH");
        sCountryCodes.put("7", "RU");
        sCountryCodes.put("800", "XT");
        sCountryCodes.put("808", "XS");
        sCountryCodes.put("81", "JP");
        sCountryCodes.put("82", "KR");
        sCountryCodes.put("84", "VN");
        sCountryCodes.put("850", "KP");
        sCountryCodes.put("852", "HK");
        sCountryCodes.put("853", "MO");
        sCountryCodes.put("855", "KH");
        sCountryCodes.put("856", "LA");
        sCountryCodes.put("86", "CN");
        sCountryCodes.put("870", "XN");
        sCountryCodes.put("878", "XP");
        sCountryCodes.put("880", "BD");
        sCountryCodes.put("881", "XG");
        sCountryCodes.put("886", "TW");
        sCountryCodes.put("90", "TR");
        sCountryCodes.put("91", "IN");
        sCountryCodes.put("92", "PK");
        sCountryCodes.put("93", "AF");
        sCountryCodes.put("94", "LK");
        sCountryCodes.put("95", "MM");
        sCountryCodes.put("960", "MV");
        sCountryCodes.put("961", "LB");
        sCountryCodes.put("962", "JO");
        sCountryCodes.put("963", "SY");
        sCountryCodes.put("964", "IQ");
        sCountryCodes.put("965", "KW");
        sCountryCodes.put("966", "SA");
        sCountryCodes.put("967", "YE");
        sCountryCodes.put("968", "OM");
        sCountryCodes.put("970", "PS");
        sCountryCodes.put("971", "AE");
        sCountryCodes.put("972", "IL");
        sCountryCodes.put("973", "BH");
        sCountryCodes.put("974", "QA");
        sCountryCodes.put("975", "BT");
        sCountryCodes.put("976", "MN");
        sCountryCodes.put("977", "NP");
        sCountryCodes.put("98", "IR");
        sCountryCodes.put("992", "TJ");
        sCountryCodes.put("993", "TM");
        sCountryCodes.put("994", "AZ");
        sCountryCodes.put("995", "GE");
        sCountryCodes.put("996", "KG");
        sCountryCodes.put("998", "UZ");
    }

    private final String number;
    /**
     * Input after stripInvalidCharacters, and the sole basis of equals and hashCode.
     */
    private final String actualNumber;
    /**
     * Starts as Norway because the constructor's first stripVnPrefix call runs before countryCode
     * is computed, and that call depends on isNorwegian.
     */
    private String countryCode = COUNTRY_NORWAY;
    private int type = FIXED;
    /**
     * Stays empty for numbers with a foreign international prefix. Otherwise it is replaced by
     * getQueueNumber, which yields null when no queue block is found.
     */
    private String queueNumber = "";
    private boolean numberBeginsWithInternationalCountryCode = false;

    /**
     * Example: "+4710123491234567" is not foreign-prefixed and passes the first stripVnPrefix
     * unchanged because it starts with '+'. It yields country "47", becomes "10123491234567" after
     * stripCountryCode, then "91234567" after the second stripVnPrefix. The queue id is "1234" and
     * the type is MOBILE.
     */
    private PhoneNumber(String actualNumber) {
        this.actualNumber = actualNumber;
        numberBeginsWithInternationalCountryCode = numberBeginsWithInternationalCountryCode(actualNumber);

        // Removes a queue block from a bare domestic string before country detection. Without it,
        // "10123491234567" would match the nine-plus-digit pattern and its leading "1" would be
        // taken as a country code. After stripping, "91234567" is eight digits and falls back to
        // Norway.
        final String strippedActualNumber = stripVnPrefix(this.actualNumber);
        countryCode = getCountryCode(strippedActualNumber);
        // The second pass catches a queue block that only appears once the country prefix is gone,
        // as in "+47" followed by "10...". It now uses the detected country, so foreign numbers
        // are left unchanged.
        number = stripVnPrefix(stripCountryCode(countryCode, strippedActualNumber));

        // Foreign-prefixed numbers skip queue detection, so a "+46" number whose remainder starts
        // with "10" is never read as a queue call.
        if (!numberBeginsWithInternationalCountryCode) {
            queueNumber = getQueueNumber(this.actualNumber);
        }

        // Example: "91234567" and "41234567" become MOBILE. "22123456", a nine-digit Norwegian
        // number and any foreign number stay FIXED.
        if (COUNTRY_NORWAY.equals(countryCode)) {
            if (number.length() == NUMBER_NORMAL_LENGTH && (number.startsWith("4") || number.startsWith("9"))) {
                type = MOBILE;
            }
        }
    }

    /**
     * Removes a "+" or "00" prefix with a known key, then reads the four characters after "10"
     * when the remainder is long enough. It returns null, not an empty string, when there is no
     * queue block. For "10123491234567" nothing is stripped and the result is "1234".
     */
    private static String getQueueNumber(String actualNumber) {
        String strippedActualNumber = stripCountryCodeFromActualNumber(actualNumber);
        if (strippedActualNumber == null) {
            if (actualNumber.startsWith(QUEUE_PREFIX) && actualNumber.length() >= QUEUE_NUMBER_LENGTH) {
                return actualNumber.substring(QUEUE_NUMBER_START, QUEUE_NUMBER_END);
            }
        } else {
            if (strippedActualNumber.startsWith(QUEUE_PREFIX) && strippedActualNumber.length() >= QUEUE_NUMBER_LENGTH) {
                return strippedActualNumber.substring(QUEUE_NUMBER_START, QUEUE_NUMBER_END);
            }
        }
        return null;
    }

    /**
     * Drops the first six characters ("10" plus the queue id) only while countryCode is Norway and
     * the string has at least 9 characters. It reads the current countryCode, so its result
     * changes as the constructor updates that field.
     */
    private String stripVnPrefix(final String numberFromCallLog) {
        if (isNorwegian() && numberFromCallLog.startsWith(QUEUE_PREFIX)
                && numberFromCallLog.length() >= QUEUE_NUMBER_LENGTH) {
            return numberFromCallLog.substring(QUEUE_NUMBER_END);
        }
        return numberFromCallLog;
    }

    /**
     * Returns the remainder after "+" or "00" and a known key, or null when the input has no such
     * prefix. getQueueNumber relies on null to fall back to the unstripped input.
     */
    private static String stripCountryCodeFromActualNumber(String actualNumber) {
        if (sCountryCodes == null) {
            sCountryCodes = new HashMap<>();
        }
        for (Map.Entry<String, String> entry : sCountryCodes.entrySet()) {
            if (actualNumber.startsWith("+" + entry.getKey())) {
                return actualNumber.substring(entry.getKey().length() + 1);
            } else if (actualNumber.startsWith("00" + entry.getKey())) {
                return actualNumber.substring(entry.getKey().length() + 2);
            }
        }
        return null;
    }

    /**
     * Example: "+4791234567" loses the '+', then "47912", "4791" and "479" are tried and are not
     * keys, but "47" is. A bare "4791234567" of ten digits gives the same result. The eight-digit
     * "91234567" matches no pattern and falls back to Norway, as does a prefixed number whose
     * digits start with no known key.
     */
    private static String getCountryCode(String phoneNumber) {
        boolean shouldExtractCountryCode = false;
        if (phoneNumber.matches(COUNTRY_PREFIX_PLUSSED_REGEXP)) {
            shouldExtractCountryCode = true;
            phoneNumber = phoneNumber.substring(1);
        } else if (phoneNumber.matches(COUNTRY_PREFIX_ZERO_ZERO_REGEXP)) {
            shouldExtractCountryCode = true;
            phoneNumber = phoneNumber.substring(2);
        } else if (phoneNumber.matches(COUNTRY_PREFIX_TSG_REGEXP)) {
            shouldExtractCountryCode = true;
        }

        if (shouldExtractCountryCode) {
            // Math.min keeps substring within bounds for short inputs.
            final int endIndexExclusive = Math.min(MAX_NUMBERS_IN_COUNTRY_CODE, phoneNumber.length());
            for (int i = endIndexExclusive; i >= 1; i--) {
                String potentialCountryCode = phoneNumber.substring(0, i);
                if (sCountryCodes.containsKey(potentialCountryCode)) {
                    return potentialCountryCode;
                }
            }
        }
        return COUNTRY_NORWAY;
    }

    /**
     * Strips "+code" or "00code" whenever present, but strips a bare leading code only when the
     * string has at least 9 characters, so the eight-digit "47123456" keeps its leading "47". When
     * getCountryCode fell back to Norway for an unknown prefix such as "+9991234567", nothing
     * matches and the '+' stays in the result.
     */
    private static String stripCountryCode(String countryPrefix, String phoneNumber) {
        if (phoneNumber.startsWith("+" + countryPrefix)) {
            return phoneNumber.substring(countryPrefix.length() + 1);
        } else if (phoneNumber.startsWith("00" + countryPrefix)) {
            return phoneNumber.substring(countryPrefix.length() + 2);
        } else if (phoneNumber.length() >= 9 && phoneNumber.startsWith(countryPrefix)) {
            return phoneNumber.substring(countryPrefix.length());
        } else {
            return phoneNumber;
        }
    }

    /**
     * True only for a "+" or "00" prefix of a key other than "47"; bare digit runs never count as
     * international here.
     */
    private boolean numberBeginsWithInternationalCountryCode(String actualNumber) {
        for (Map.Entry<String, String> entry : sCountryCodes.entrySet()) {
            if (actualNumber.startsWith("00" + entry.getKey()) || actualNumber.startsWith("+" + entry.getKey())) {
                if (!entry.getKey().equals(COUNTRY_NORWAY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: number "91234567" in Norway gives "+4791234567". Empty numbers and numbers starting
     * with '*', '#' or '+' are returned as they are, which avoids "+47+999..." when the prefix was
     * unknown.
     */
    public String getFullNumber() {
        if (shouldAddCountryCode()) {
            return getPlusCountryCode() + number;
        } else {
            return number;
        }
    }

    /**
     * Service codes starting with '*' or '#', and numbers that still hold their own '+', must not
     * get a country prefix.
     */
    private boolean shouldAddCountryCode() {
        return !TextUtils.isEmpty(number) && number.charAt(0) != '*' && number.charAt(0) != '#' && number.charAt(0) != '+';
    }

    public String getActualNumber() {
        return actualNumber;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    /**
     * May return null (domestic number with no queue block) or an empty string (foreign-prefixed
     * number); isViaQueue treats both as no queue.
     */
    public String getQueueNumber() {
        return queueNumber;
    }

    /**
     * Looks up the region for countryCode; the Norway default gives "NO".
     */
    public String getTwoLetterPrefix() {
        return sCountryCodes.get(countryCode);
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Example: "+46812345678" has country "46" and number "812345678", and gives "+46 812345678".
     * Norwegian numbers get no prefix.
     */
    public String getDisplayFormatWithOptionalIntPrefix() {
        final String phoneNumbersFormatted = getDisplayFormat();
        final StringBuilder sb = new StringBuilder();
        if (!isNorwegian() && shouldAddCountryCode()) {
            sb.append(getPlusCountryCode());
            sb.append(" ");
        }
        sb.append(phoneNumbersFormatted);
        return sb.toString();
    }

    /**
     * Only eight-character numbers are grouped. Those starting with 4, 8 or 9 are split 3-2-3, so
     * "91234567" becomes "912 34 567". Others are split 2-2-2-2, so "22123456" becomes "22 12 34
     * 56". Any other length is returned unchanged.
     */
    public String getDisplayFormat() {
        StringBuilder sb = new StringBuilder();
        if (number != null) {
            if (number.length() != NUMBER_NORMAL_LENGTH) {
                sb.append(number);
            } else {
                char firstChar = number.charAt(0);
                if (firstChar == '4' || firstChar == '8' || firstChar == '9') {
                    sb.append(number.substring(0, 3));
                    sb.append(" ");
                    sb.append(number.substring(3, 5));
                    sb.append(" ");
                    sb.append(number.substring(5, 8));
                } else {
                    sb.append(number.substring(0, 2));
                    sb.append(" ");
                    sb.append(number.substring(2, 4));
                    sb.append(" ");
                    sb.append(number.substring(4, 6));
                    sb.append(" ");
                    sb.append(number.substring(6, 8));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Compares the cleaned input rather than the parsed parts, so "+4791234567" and "004791234567"
     * are not equal even though both give number "91234567".
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof PhoneNumber && this.getActualNumber().equals(((PhoneNumber) other).getActualNumber());
    }

    @Override
    public int hashCode() {
        return this.getActualNumber().hashCode();
    }

    /**
     * Produces, for example, "PhoneNumber +47 912 34 567".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(PhoneNumber.class.getSimpleName());
        if (shouldAddCountryCode()) {
            sb.append(" ").append(getPlusCountryCode()).append(" ");
        }
        sb.append(getDisplayFormat());
        return sb.toString();
    }

    private boolean isNorwegian() {
        return COUNTRY_NORWAY.equals(countryCode);
    }

    /**
     * Returns null for null or empty input. Cleaning happens before the lookup, so "912 34 567"
     * and "91234567" share one cached instance. The lookup and the insert are separate
     * synchronized blocks, so two threads may both build an instance. The later put wins, and both
     * instances are equal because equality uses actualNumber only.
     */
    public static PhoneNumber parse(String actualNumber) {
        if (TextUtils.isEmpty(actualNumber)) {
            return null;
        }
        actualNumber = stripInvalidCharacters(actualNumber);
        PhoneNumber number;
        synchronized (sParseCache) {
            number = sParseCache.get(actualNumber);
        }
        if (number != null) {
            return number;
        }
        number = new PhoneNumber(actualNumber);
        synchronized (sParseCache) {
            sParseCache.put(actualNumber, number);
        }
        return number;
    }

    /**
     * Compares the parsed number rather than the raw input, so a form that still carried a country
     * prefix can also match.
     */
    public boolean isHidden() {
        return NUMBER_HIDDEN.equals(number);
    }

    public boolean isViaQueue() {
        return !TextUtils.isEmpty(queueNumber);
    }

    /**
     * Keeps digits, '+', '*' and '#' wherever they occur and drops everything else, so "+47 (912)
     * 34-567" becomes "+4791234567"; a '+' in the middle is kept as well.
     */
    public static String stripInvalidCharacters(final String number) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (final char c : number.toCharArray()) {
            if (c == '+') {
                stringBuilder.append(c);
            } else if (c >= '0' && c <= '9' || c == '*' || c == '#') {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Shared by getFullNumber, getDisplayFormatWithOptionalIntPrefix and toString.
     */
    private String getPlusCountryCode() {
        return "+" + countryCode;
    }
}
