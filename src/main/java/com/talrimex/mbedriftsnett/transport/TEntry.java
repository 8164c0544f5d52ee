/*
 * Serializable record filled by TEntryParser, one per entry element. ts defaults to 0 when its tag
 * is absent, and the boxed coordinates default to null.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;
import java.util.ArrayList;

public class TEntry implements Serializable {
	public TEntryType type;
	public long ts;
	public String number;
	public String last_name;
	public String first_name;
	public String email;
	public String street_address;
	public String postal_code;
	public String city;
	public String department;
	public Double latitude;
	public Double longitude;
	public String source;
	public TLaterContact later_contact;
    public String imageUrl;
    public String aboutMeText;
    public String freeTextStatus;
    /**
     * Created empty so the parser can add each CustomField without a null check.
     */
    public ArrayList<TCustomField> customFields = new ArrayList<TCustomField>();
}
