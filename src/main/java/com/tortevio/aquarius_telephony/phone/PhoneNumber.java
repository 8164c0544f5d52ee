package com.tortevio.aquarius_telephony.phone;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PhoneNumber {

	public static final int MOBILE = 0;
	public static final int FIXED = 1;
	private static final String COUNTRY_NORWAY = "47";
	private static final Map<String, String> sCountryCodes = new HashMap<String, String>();
	private static final Map<String, PhoneNumber> sParseCache = new HashMap<String, PhoneNumber>();
	static {
		sCountryCodes.put("1", "US"); // United States
		sCountryCodes.put("1242", "BS"); // Bahamas
		sCountryCodes.put("1246", "BB"); // Barbados
		sCountryCodes.put("1264", "AI"); // Anguilla
		sCountryCodes.put("1268", "AG"); // Antigua and Barbuda
		sCountryCodes.put("1284", "VG"); // British Virgin Islands
		sCountryCodes.put("1340", "VI"); // U.S. Virgin Islands
		sCountryCodes.put("1345", "KY"); // Cayman Islands
		sCountryCodes.put("1441", "BM"); // Bermuda
		sCountryCodes.put("1473", "GD"); // Grenada
		sCountryCodes.put("1649", "TC"); // Turks and Caicos Islands
		sCountryCodes.put("1664", "MS"); // Montserrat
		sCountryCodes.put("1670", "MP"); // Northern Mariana Islands
		sCountryCodes.put("1671", "GU"); // Guam
		sCountryCodes.put("1684", "AS"); // American Samoa
		sCountryCodes.put("1721", "SX"); // Sint Maarten
		sCountryCodes.put("1758", "LC"); // Saint Lucia
		sCountryCodes.put("1767", "DM"); // Dominica
		sCountryCodes.put("1784", "VC"); // Saint Vincent and the Grenadines
		sCountryCodes.put("1787", "PR"); // Puerto Rico
		sCountryCodes.put("1809", "DO"); // Dominican Republic
		sCountryCodes.put("1829", "DO");
		sCountryCodes.put("1849", "DO");
		sCountryCodes.put("1868", "TT"); // Trinidad and Tobago
		sCountryCodes.put("1869", "KN"); // Saint Kitts and Nevis
		sCountryCodes.put("1876", "JM"); // Jamaica
		sCountryCodes.put("1939", "PR"); // Puerto Rico
		sCountryCodes.put("20", "EG"); // Egypt
		sCountryCodes.put("211", "SS"); // South Sudan
		sCountryCodes.put("212", "MA"); // Morocco
		sCountryCodes.put("213", "DZ"); // Algeria
		sCountryCodes.put("216", "TN"); // Tunisia
		sCountryCodes.put("218", "LY"); // Libya
		sCountryCodes.put("220", "GM"); // Gambia
		sCountryCodes.put("221", "SN"); // Senegal
		sCountryCodes.put("222", "MR"); // Mauritania
		sCountryCodes.put("223", "ML"); // Mali
		sCountryCodes.put("224", "GN"); // Guinea
		sCountryCodes.put("225", "CI"); // Ivory Coast
		sCountryCodes.put("226", "BF"); // Burkina Faso
		sCountryCodes.put("227", "NE"); // Niger
		sCountryCodes.put("228", "TG"); // Togo
		sCountryCodes.put("229", "BJ"); // Benin
		sCountryCodes.put("230", "MU"); // Mauritius
		sCountryCodes.put("231", "LR"); // Liberia
		sCountryCodes.put("232", "SL"); // Sierra Leone
		sCountryCodes.put("233", "GH"); // Ghana
		sCountryCodes.put("234", "NG"); // Nigeria
		sCountryCodes.put("235", "TD"); // Chad
		sCountryCodes.put("236", "CF"); // Central African Republic
		sCountryCodes.put("237", "CM"); // Cameroon
		sCountryCodes.put("238", "CV"); // Cape Verde
		sCountryCodes.put("239", "ST"); // São Tomé and Príncipe
		sCountryCodes.put("240", "GQ"); // Equatorial Guinea
		sCountryCodes.put("241", "GA"); // Gabon
		sCountryCodes.put("242", "CG"); // Republic of the Congo
		sCountryCodes.put("243", "CD"); // Democratic Republic of the Congo
		sCountryCodes.put("244", "AO"); // Angola
		sCountryCodes.put("245", "GW"); // Guinea-Bissau
		sCountryCodes.put("246", "IO"); // British Indian Ocean Territory
		sCountryCodes.put("247", "AC"); // Ascension Island
		sCountryCodes.put("248", "SC"); // Seychelles
		sCountryCodes.put("249", "SD"); // Sudan
		sCountryCodes.put("250", "RW"); // Rwanda
		sCountryCodes.put("251", "ET"); // Ethiopia
		sCountryCodes.put("252", "SO"); // Somalia
		sCountryCodes.put("253", "DJ"); // Djibouti
		sCountryCodes.put("254", "KE"); // Kenya
		sCountryCodes.put("255", "TZ"); // Tanzania
		sCountryCodes.put("256", "UG"); // Uganda
		sCountryCodes.put("257", "BI"); // Burundi
		sCountryCodes.put("258", "MZ"); // Mozambique
		sCountryCodes.put("260", "ZM"); // Zambia
		sCountryCodes.put("261", "MG"); // Madagascar
		sCountryCodes.put("262", "RE"); // Réunion
		sCountryCodes.put("263", "ZW"); // Zimbabwe
		sCountryCodes.put("264", "NA"); // Namibia
		sCountryCodes.put("265", "MW"); // Malawi
		sCountryCodes.put("266", "LS"); // Lesotho
		sCountryCodes.put("267", "BW"); // Botswana
		sCountryCodes.put("268", "SZ"); // Swaziland
		sCountryCodes.put("269", "KM"); // Comoros
		sCountryCodes.put("27", "ZA"); // South Africa
		sCountryCodes.put("290", "SH, TA"); // Saint Helena, Saint Helena, Ascension and Tristan da Cunha
		sCountryCodes.put("291", "ER"); // Eritrea
		sCountryCodes.put("297", "AW"); // Aruba
		sCountryCodes.put("298", "FO"); // Faroe Islands
		sCountryCodes.put("299", "GL"); // Greenland
		sCountryCodes.put("30", "GR"); // Greece
		sCountryCodes.put("31", "NL"); // Netherlands
		sCountryCodes.put("32", "BE"); // Belgium
		sCountryCodes.put("33", "FR"); // France
		sCountryCodes.put("34", "ES"); // Spain
		sCountryCodes.put("350", "GI"); // Gibraltar
		sCountryCodes.put("351", "PT"); // Portugal
		sCountryCodes.put("352", "LU"); // Luxembourg
		sCountryCodes.put("353", "IE"); // Ireland
		sCountryCodes.put("354", "IS"); // Iceland
		sCountryCodes.put("355", "AL"); // Albania
		sCountryCodes.put("356", "MT"); // Malta
		sCountryCodes.put("357", "CY"); // Cyprus
		sCountryCodes.put("358", "FI"); // Finland. Also including the Åland Islands.
		sCountryCodes.put("359", "BG"); // Bulgaria
		sCountryCodes.put("36", "HU"); // Hungary
		sCountryCodes.put("370", "LT"); // Lithuania
		sCountryCodes.put("371", "LV"); // Latvia
		sCountryCodes.put("372", "EE"); // Estonia
		sCountryCodes.put("373", "MD"); // Moldova
		sCountryCodes.put("374", "AM"); // Armenia
		sCountryCodes.put("375", "BY"); // Belarus
		sCountryCodes.put("376", "AD"); // Andorra
		sCountryCodes.put("377", "MC"); // Monaco
		sCountryCodes.put("378", "SM"); // San Marino
		sCountryCodes.put("379", "VA"); // Vatican City
		sCountryCodes.put("380", "UA"); // Ukraine
		sCountryCodes.put("381", "RS"); // Serbia
		sCountryCodes.put("382", "ME"); // Montenegro
		sCountryCodes.put("385", "HR"); // Croatia
		sCountryCodes.put("386", "SI"); // Slovenia
		sCountryCodes.put("387", "BA"); // Bosnia and Herzegovina
		sCountryCodes.put("389", "MK"); // The Former Yugoslav Republic of Macedonia
		sCountryCodes.put("39", "IT"); // Italy
		sCountryCodes.put("39066", "VA"); // Vatican City
		sCountryCodes.put("40", "RO"); // Romania
		sCountryCodes.put("41", "CH"); // Switzerland
		sCountryCodes.put("420", "CZ"); // Czech Republic
		sCountryCodes.put("421", "SK"); // Slovakia
		sCountryCodes.put("423", "LI"); // Liechtenstein
		sCountryCodes.put("43", "AT"); // Austria
		sCountryCodes.put("44", "GB"); // United Kingdom
		sCountryCodes.put("45", "DK"); // Denmark
		sCountryCodes.put("46", "SE"); // Sweden
		sCountryCodes.put("47", "NO"); // Norway includes Bouvet Island Svalbard, Jan Mayen, and Peter I island.
		sCountryCodes.put("48", "PL"); // Poland
		sCountryCodes.put("49", "DE"); // Germany
		sCountryCodes.put("500", "FK"); // Falkland Islands
		sCountryCodes.put("501", "BZ"); // Belize
		sCountryCodes.put("502", "GT"); // Guatemala
		sCountryCodes.put("503", "SV"); // El Salvador
		sCountryCodes.put("504", "HN"); // Honduras
		sCountryCodes.put("505", "NI"); // Nicaragua
		sCountryCodes.put("506", "CR"); // Costa Rica
		sCountryCodes.put("507", "PA"); // Panama
		sCountryCodes.put("508", "PM"); // Saint Pierre and Miquelon
		sCountryCodes.put("509", "HT"); // Haiti
		sCountryCodes.put("51", "PE"); // Peru
		sCountryCodes.put("52", "MX"); // Mexico
		sCountryCodes.put("53", "CU"); // Cuba Including Guantanamo.
		sCountryCodes.put("54", "AR"); // Argentina
		sCountryCodes.put("55", "BR"); // Brazil Including Trindade and Martim Vaz.
		sCountryCodes.put("56", "CL"); // Chile Including Easter Island and the Juan Fernandez Archipelago.
		sCountryCodes.put("57", "CO"); // Colombia
		sCountryCodes.put("58", "VE"); // Venezuela
		sCountryCodes.put("590", "GP"); // Guadeloupe includes Saint Barthélemy Saint Martin (French part).
		sCountryCodes.put("591", "BO"); // Bolivia (Plurinational State of)
		sCountryCodes.put("592", "GY"); // Guyana
		sCountryCodes.put("593", "EC"); // Ecuador Including the Galapagos Archipelago.
		sCountryCodes.put("594", "GF"); // French Guiana
		sCountryCodes.put("595", "PY"); // Paraguay
		sCountryCodes.put("596", "MQ"); // Martinique
		sCountryCodes.put("597", "SR"); // Suriname
		sCountryCodes.put("598", "UY"); // Uruguay
		sCountryCodes.put("60", "MY"); // Malaysia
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
		sCountryCodes.put("7", "RU"); // Russia
		sCountryCodes.put("800", "XT"); // International Freephone Service
		sCountryCodes.put("808", "XS"); // International Shared Cost Service (ISCS)
		sCountryCodes.put("81", "JP"); // Japan
		sCountryCodes.put("82", "KR"); // South Korea
		sCountryCodes.put("84", "VN"); // Vietnam
		sCountryCodes.put("850", "KP"); // North Korea
		sCountryCodes.put("852", "HK"); // Hong Kong
		sCountryCodes.put("853", "MO"); // Macau
		sCountryCodes.put("855", "KH"); // Cambodia
		sCountryCodes.put("856", "LA"); // Laos
		sCountryCodes.put("86", "CN"); // China
		sCountryCodes.put("870", "XN"); // Inmarsat
		sCountryCodes.put("878", "XP"); // Universal Personal Telecommunication Services (UPT)
		sCountryCodes.put("880", "BD"); // Bangladesh
		sCountryCodes.put("881", "XG"); // Global Mobile Satellite System (GMSS)
		sCountryCodes.put("886", "TW"); // Taiwan
		sCountryCodes.put("90", "TR"); // Turkey
		sCountryCodes.put("91", "IN"); // India
		sCountryCodes.put("92", "PK"); // Pakistan
		sCountryCodes.put("93", "AF"); // Afghanistan
		sCountryCodes.put("94", "LK"); // Sri Lanka
		sCountryCodes.put("95", "MM"); // Myanmar
		sCountryCodes.put("960", "MV"); // Maldives
		sCountryCodes.put("961", "LB"); // Lebanon
		sCountryCodes.put("962", "JO"); // Jordan
		sCountryCodes.put("963", "SY"); // Syria
		sCountryCodes.put("964", "IQ"); // Iraq
		sCountryCodes.put("965", "KW"); // Kuwait
		sCountryCodes.put("966", "SA"); // Saudi Arabia
		sCountryCodes.put("967", "YE"); // Yemen
		sCountryCodes.put("968", "OM"); // Oman
		sCountryCodes.put("970", "PS"); // Palestinian Territory includes the West Bank and the Gaza Strip.
		sCountryCodes.put("971", "AE"); // United Arab Emirates
		sCountryCodes.put("972", "IL"); // Israel
		sCountryCodes.put("973", "BH"); // Bahrain
		sCountryCodes.put("974", "QA"); // Qatar
		sCountryCodes.put("975", "BT"); // Bhutan
		sCountryCodes.put("976", "MN"); // Mongolia
		sCountryCodes.put("977", "NP"); // Nepal
		sCountryCodes.put("98", "IR"); // Iran (Islamic Republic of)
		sCountryCodes.put("992", "TJ"); // Tajikistan
		sCountryCodes.put("993", "TM"); // Turkmenistan
		sCountryCodes.put("994", "AZ"); // Azerbaijan
		sCountryCodes.put("995", "GE"); // Georgia
		sCountryCodes.put("996", "KG"); // Kyrgyzstan
		sCountryCodes.put("998", "UZ"); // Uzbekistan
	}

	private String mCountryCode = COUNTRY_NORWAY;
	private String mNumber;
	private int mType = FIXED;

	protected PhoneNumber() {
	}

	protected PhoneNumber(String number, int type) {
		mNumber = number;
		mType = type;
	}

	public String getFullNumber() {
		StringBuilder sb = new StringBuilder();
		sb.append("+");
		sb.append(mCountryCode);
		sb.append(mNumber);
		return sb.toString();
	}

	public String getNumber() {
		return mNumber;
	}

	public int getType() {
		return mType;
	}

	public boolean isMobileNumber() {
		return mType == MOBILE;
	}

	public String getTwoLetterPrefix() {
		return sCountryCodes.get(mCountryCode);
	}

	public String getCountryCode() {
		return mCountryCode;
	}

	public String getDisplayFormatWithOptionalIntPrefix() {
		return getPrefixedDisplayFormat(false);
	}

	public String getDisplayFormatWithIntPrefix() {
		return getPrefixedDisplayFormat(true);
	}

	private String getPrefixedDisplayFormat(boolean forceIntPrefix) {
		String displayFormat = getDisplayFormat();
		StringBuilder sb = new StringBuilder();
		if (forceIntPrefix || !isNorwegian()) {
			sb.append("+");
			sb.append(mCountryCode);
			sb.append(" ");
		}
		sb.append(displayFormat);
		return sb.toString();
	}

	public String getDisplayFormat() {
		if (mNumber == null) {
			return null;
		}
		if (mNumber.length() != 8) {
			return mNumber;
		}
		char first = mNumber.charAt(0);
		boolean isNorwegian8 = isNorwegian() && (first == '8');
		if ((first == '4') || (first == '9') || isNorwegian8) {
			StringBuilder sb = new StringBuilder();
			sb.append(mNumber.substring(0, 3));
			sb.append(" ");
			sb.append(mNumber.substring(3, 5));
			sb.append(" ");
			sb.append(mNumber.substring(5, 8));
			return sb.toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(mNumber.substring(0, 2));
			sb.append(" ");
			sb.append(mNumber.substring(2, 4));
			sb.append(" ");
			sb.append(mNumber.substring(4, 6));
			sb.append(" ");
			sb.append(mNumber.substring(6, 8));
			return sb.toString();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PhoneNumber)) {
			return false;
		}
		PhoneNumber phoneNumber = (PhoneNumber) o;
		return getFullNumber().equals(phoneNumber.getFullNumber());
	}

	@Override
	public int hashCode() {
		return getFullNumber().hashCode();
	}

	private boolean isNorwegian() {
		return (COUNTRY_NORWAY.equals(mCountryCode));
	}

	public static PhoneNumber parse(String inputNumber) {
		if (inputNumber == null) {
			return null;
		}
		String numberToUse = stripInvalidCharacters(inputNumber);
		synchronized (sParseCache) {
			PhoneNumber phoneNumber = sParseCache.get(numberToUse);
			if (phoneNumber != null) {
				return phoneNumber;
			}
		}
		boolean startsWithCountryPrefix;
		if (numberToUse.startsWith("00")) {
			numberToUse = numberToUse.substring(2);
			startsWithCountryPrefix = true;
		} else if (numberToUse.startsWith("+")) {
			numberToUse = numberToUse.substring(1);
			startsWithCountryPrefix = true;
		} else {
			startsWithCountryPrefix = false;
		}
		PhoneNumber phoneNumber = new PhoneNumber();
		if (startsWithCountryPrefix) {
			Set<String> keys = sCountryCodes.keySet();
			String bestKey = null;
			for (String key : keys) {
				if (numberToUse.startsWith(key) && (bestKey == null || key.length() > bestKey.length())) {
					bestKey = key;
				}
			}
			if (bestKey != null) {
				phoneNumber.mCountryCode = bestKey;
				numberToUse = numberToUse.substring(bestKey.length());
			} else {
				phoneNumber.mCountryCode = "";
			}
		}
		phoneNumber.mNumber = numberToUse;
		if (phoneNumber.isNorwegian() && (numberToUse.startsWith("4") || numberToUse.startsWith("9"))) {
			phoneNumber.mType = MOBILE;
		}
		synchronized (sParseCache) {
			// Cached under the same stripped key that the lookup above uses
			sParseCache.put(stripInvalidCharacters(inputNumber), phoneNumber);
		}
		return phoneNumber;
	}

	private static String stripInvalidCharacters(String s) {
		StringBuilder sb = new StringBuilder();
		char[] chars = s.toCharArray();
		for (char c : chars) {
			if (c == '+') {
				sb.append(c);
			} else if ((c >= 48) && (c <= 57)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
