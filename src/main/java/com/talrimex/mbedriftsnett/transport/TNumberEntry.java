/*
 * Serializable number entry record whose object fields and boxed map coordinates stay null until
 * set.
 */
package com.talrimex.mbedriftsnett.transport;

import java.io.Serializable;
import java.util.ArrayList;

public class TNumberEntry implements Serializable {
	public String id;
	public String company_name;
	public String street_address;
	public String jd;
	public String d;
	public String number;
	public String first_name;
	public String last_name;
	public Double map_easting;
	public Double map_northing;
	public String postal_code;
	public String city;
	public String mobile_number;
	public String em;
	public String org_no;
	public String source;
	public TNumberEntryPresence presence;
	public TNetworkState network_state;
	public TAvailabilityStatus avail_status;
    public String imageUrl;
    public String aboutMe;
    public String freeTextStatus;
    /**
     * Created empty so custom fields can be added without first checking for null, unlike the
     * other fields, which start null.
     */
    public ArrayList<TCustomField> customFields = new ArrayList<TCustomField>();
}
