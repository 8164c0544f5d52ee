/*
 * Talks to the conference endpoints. It fetches a conference code with an empty POST, then creates
 * a conference for that code by POSTing an XML body built from the code and an optional
 * definition. One request executor is built in the constructor from the app settings and shared by
 * both requests. The create body carries calendar event text from createEventContent, which
 * callers can also use on its own without a network call. A code must be obtained before
 * requestConference, because the returned Conference pairs that caller-supplied code with the
 * server's id and iCal URL.
 */
package com.talrimex.mbedriftsnett.service.conference;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.conference.Conference;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceBundle;
import com.talrimex.mbedriftsnett.activity.conference.ConferenceDefinition;
import com.talrimex.mbedriftsnett.activity.conference.message.ConferenceMessageFactory;
import com.talrimex.mbedriftsnett.activity.conference.message.ConferenceMessageInput;
import com.talrimex.mbedriftsnett.activity.conference.xml.CreateConferenceXmlWriter;
import com.talrimex.mbedriftsnett.push.MBRequestExecutor;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.transport.TConferenceCodeResponse;
import com.talrimex.mbedriftsnett.transport.TCreateConferenceRequest;
import com.talrimex.mbedriftsnett.transport.TCreateConferenceResponse;
import com.talrimex.mbedriftsnett.utils.AndroidSettings;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.RequestUtils;

public class ConferenceService {

    private static final String PATH_CONFERENCE_CREATE = "rest/conference/create";
    private static final String PATH_CONFERENCE_CODE = "rest/conference/code";
    private final MBRequestExecutor requestExecutor;
    private final Context context;

    /**
     * The executor is built once here from the settings singleton and reused by every request this
     * instance sends.
     */
    public ConferenceService(Context context) {
        AndroidSettings androidSettings = AndroidSettings.getInstance(context);
        requestExecutor = RequestExecutorFactory.create(new ConnectionConfig(androidSettings));
        this.context = context;
    }

    public String requestConferenceCode() throws RequestExecutorException {
        Request request = createRequestConferenceCode();
        // The cast assumes the executor parses this path's reply into TConferenceCodeResponse; any
        // other type throws ClassCastException.
        TConferenceCodeResponse response = (TConferenceCodeResponse) requestExecutor.execute(request);
        return response.Code;
    }

    private Request createRequestConferenceCode() {
        // The code endpoint takes no body, so an empty string is posted.
        String content = "";
        return RequestUtils.createPostRequest(PATH_CONFERENCE_CODE, content);
    }

    public Conference requestConference(String conferenceCode, ConferenceDefinition conferenceDefinition) throws RequestExecutorException {
        Request request = createConferenceRequest(conferenceCode, conferenceDefinition);
        TCreateConferenceResponse response = (TCreateConferenceResponse) requestExecutor.execute(request);
        // Only Id and IcalUrl are read from the reply; the code is passed through from the caller,
        // not read back.
        return new Conference(conferenceCode, response.Id, response.IcalUrl);
    }

    private Request createConferenceRequest(String conferenceCode, ConferenceDefinition conferenceDefinition) {
        TCreateConferenceRequest tConferenceCreationRequest = createConferenceTransport(conferenceCode, conferenceDefinition);

        String content = CreateConferenceXmlWriter.toXml(tConferenceCreationRequest);
        return RequestUtils.createPostRequest(PATH_CONFERENCE_CREATE, content);
    }

    /**
     * Code and Content are always filled in. Subject, StartTime and EndTime are set only when a
     * definition is given, and stay at their defaults otherwise.
     */
    private TCreateConferenceRequest createConferenceTransport(String conferenceCode, ConferenceDefinition conferenceDefinition) {
        TCreateConferenceRequest request = new TCreateConferenceRequest();
        request.Code = conferenceCode;
        request.Content = createEventContent(context, conferenceCode, conferenceDefinition);
        if(conferenceDefinition != null) {
            // The definition's subject is wrapped in the localised phone-subject template from
            // resources, not sent as entered.
            request.Subject = context.getString(R.string.conference_calendar_subject_phone, conferenceDefinition.getSubject());
            request.StartTime = conferenceDefinition.getStartTime();
            request.EndTime = conferenceDefinition.getEndTime();
        }
        return request;
    }

    /**
     * This is static so calendar text can be built without a service instance. The Conference here
     * has a null id and URL because the server has not yet assigned them.
     */
    public static String createEventContent(Context context, String conferenceCode, ConferenceDefinition conferenceDefinition) {
        Conference conference = new Conference(conferenceCode, null, null);
        ConferenceBundle conferenceBundle = new ConferenceBundle(conferenceDefinition, conference);
        ConferenceMessageInput messageInfo = ConferenceMessageInput.create(context, conferenceBundle);
        return ConferenceMessageFactory.createCalendarEventContent(messageInfo);
    }
}
