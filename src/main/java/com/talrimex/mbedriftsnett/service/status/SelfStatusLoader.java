/*
 * Speaks to the phase2 configuration REST paths for the user's own status and hunt groups, without
 * any cache. Each method builds a request through `RequestUtils`: GET for reads, POST with an XML
 * body from a dedicated writer for changes. It then runs the request on an executor created from
 * the settings for that call. Hunt-group calls cast the reply to `TConfiguration` and return only
 * its hunt-group list via `ConfigurationMarshaller`. `getCurrentSelfStatus` returns null and
 * `updateSelfStatus` does nothing here; `SelfStatusServiceImpl` wraps this class and keeps the
 * cached status. Executor exceptions propagate to the caller.
 */
package com.talrimex.mbedriftsnett.service.status;

import android.content.Context;

import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.tortevio.aquarius_http.request.Request;
import com.tortevio.aquarius_xml.marshalling.writer.DefaultXmlWriter;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.OneNumberMode;
import com.talrimex.mbedriftsnett.domain.QueueState;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.domain.marshalling.ConfigurationMarshaller;
import com.talrimex.mbedriftsnett.domain.marshalling.OneNumberModeMarshaller;
import com.talrimex.mbedriftsnett.push.RequestExecutorFactory;
import com.talrimex.mbedriftsnett.service.status.request.GetSelfStatusInvoker;
import com.talrimex.mbedriftsnett.service.status.xml.AlternativeNumberXmlWriter;
import com.talrimex.mbedriftsnett.service.status.xml.PresenceCallXmlWriter;
import com.talrimex.mbedriftsnett.service.status.xml.QueueBatchUpdateXmlWriter;
import com.talrimex.mbedriftsnett.service.status.xml.QueueStateCallXmlWriter;
import com.talrimex.mbedriftsnett.transport.TConfiguration;
import com.talrimex.mbedriftsnett.transport.WConfigurationWriter;
import com.talrimex.mbedriftsnett.utils.ConnectionConfig;
import com.talrimex.mbedriftsnett.utils.Log;
import com.talrimex.mbedriftsnett.utils.RequestUtils;
import com.talrimex.mbedriftsnett.utils.Settings;

import java.util.Date;
import java.util.List;

public class SelfStatusLoader implements SelfStatusService {
    private static final Log logger = new Log();

    /**
     * The ${number} placeholder is filled with `String.replace`, which replaces every literal
     * occurrence and throws `NullPointerException` for a null number; "1234" gives
     * ".../agents/1234". The number goes in as given, without encoding.
     */
    public static final String PATH_HUNTGROUPS_SINGLE_QUEUE = "rest/phase2/configuration/huntgroups/agents/${number}";
    private static final String PATH_HUNTGROUPS_AGENTS = "rest/phase2/configuration/huntgroups/agents";
    private static final String PATH_AGENT_QUEUE_STATE_UPDATE = "rest/phase2/configuration/huntgroups/update/${number}";
    private static final String PATH_SELF_STATUS = "rest/phase2/configuration/self-status";
    private static final String PATH_PRESENCE_STATUS = "rest/phase2/configuration/presence/status";
    private static final String PATH_ALL_SETTINGS = "rest/phase2/configuration/all-settings";
    private static final String PATH_HUNTGROUPS_UPDATE = "rest/phase2/configuration/huntgroups/update";
    private static final String PATH_HUNTGROUPS_LOG_OFF = "rest/phase2/configuration/huntgroups/logout";
    private static final String PATH_HUNTGROUPS_STATUS = "rest/phase2/configuration/huntgroups/status";
    private static final String PATH_HUNTGROUPS_STATUS_EXTENDED = "rest/phase2/configuration/huntgroups/status/${number}";
    private static final String PATH_SELECTED_ALTERNATIVE_NUMBER = "rest/phase2/configuration/anumber/selected";
    private static final String PATH_HUNTGROUPS_BATCH_UPDATE = "rest/phase2/configuration/huntgroups/batch-update";

    /**
     * Used only to construct `GetSelfStatusInvoker`.
     */
    private final Context context;
    /**
     * Supplies both the connection config for each executor and the configuration handed to
     * `GetSelfStatusInvoker`.
     */
    private final Settings settings;

    public SelfStatusLoader(Context context, Settings settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    public SelfStatus getCurrentSelfStatus() {
        return null;
    }

    /**
     * Each call issues a GET to the self-status path; parsing the reply into a `SelfStatus` is
     * left to `GetSelfStatusInvoker`.
     */
    @Override
    public SelfStatus getSelfStatus(boolean forceReload) throws RequestExecutorException {
        logger.d("Started getSelfStatus");
        Request request = createGetSelfStatusRequest();

        return new GetSelfStatusInvoker(context, settings.getConfiguration()).requestSelfStatus(request);
    }

    private Request createGetSelfStatusRequest() {
        return RequestUtils.createGetRequest(PATH_SELF_STATUS);
    }

    @Override
    public void updateSelfStatus(SelfStatus status) {

    }

    @Override
    public void setPresenceAvailable() throws RequestExecutorException {
        // Available presence is written with null end date and forwarding and posted to the
        // presence-status path; the reply is ignored.
        String xml = PresenceCallXmlWriter.toXml(AbsenceReason.AVAILABLE, null, null);
        Request request = RequestUtils.createPostRequest(PATH_PRESENCE_STATUS, xml);
        RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request);
    }

    @Override
    public void setPresenceUnavailable(AbsenceReason absenceReason, Date absenceTo, ForwardingElement forwardingElement)
            throws RequestExecutorException {
        // Unavailable presence goes to the all-settings path instead, carrying reason, end date
        // and forwarding in one XML body. That body is logged at debug level before sending.
        String xml = PresenceCallXmlWriter.toXml(absenceReason, absenceTo, forwardingElement);
        logger.d(xml);
        Request request = RequestUtils.createPostRequest(PATH_ALL_SETTINGS, xml);
        RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request);
    }

    @Override
    public void setOneNumberMode(OneNumberMode oneNumberMode) throws RequestExecutorException {
        // A fresh `TConfiguration` is sent with only the one-number mode set here, serialized
        // through `getPostContent` and posted to all-settings; the reply is ignored.
        TConfiguration configuration = new TConfiguration();
        configuration.oneNumberMode = OneNumberModeMarshaller.toTOneNumberMode(oneNumberMode);

        Request request = RequestUtils.createPostRequest(PATH_ALL_SETTINGS, getPostContent(configuration));
        RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request);
    }

    @Override
    public void setAlternativeNumber(String numberEntry) throws RequestExecutorException {
        // The number is wrapped in XML by `AlternativeNumberXmlWriter` and posted; the reply is
        // ignored.
        Request request = RequestUtils.createPostRequest(PATH_SELECTED_ALTERNATIVE_NUMBER, AlternativeNumberXmlWriter
                .toXml(numberEntry));
        RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request);
    }

    @Override
    public List<HuntGroup> setQueueState(String queueNumber, QueueState queueState) throws RequestExecutorException {
        // The server replies with a configuration, and only its hunt groups are returned.
        // `SelfStatusServiceImpl` uses that list to refresh its cache.
        Request request = RequestUtils.createPostRequest(PATH_HUNTGROUPS_UPDATE, QueueStateCallXmlWriter.toXml(queueNumber,
                queueState));
        TConfiguration tConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(settings)).execute(request);

        return ConfigurationMarshaller.toConfiguration(tConfiguration).huntGroups;
    }

    @Override
    public List<HuntGroup> getQueueState(String queueNumber) throws RequestExecutorException {
        // The queue number is substituted into the extended status path, as in
        // `getQueueForNumber`.
        String path = PATH_HUNTGROUPS_STATUS_EXTENDED.replace("${number}", queueNumber);
        Request request = RequestUtils.createGetRequest(path);
        TConfiguration tConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(settings)).execute(request);

        return ConfigurationMarshaller.toConfiguration(tConfiguration).huntGroups;
    }

    @Override
    public List<HuntGroup> getAllQueues() throws RequestExecutorException {
        // Plain GET with no parameters; agent lists come back unsorted and are sorted by
        // `SelfStatusServiceImpl`.
        Request request = RequestUtils.createGetRequest(PATH_HUNTGROUPS_AGENTS);
        TConfiguration tConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(settings)).execute(request);

        return ConfigurationMarshaller.toConfiguration(tConfiguration).huntGroups;
    }

    @Override
    public List<HuntGroup> getQueueForNumber(String number) throws RequestExecutorException {
        String path = PATH_HUNTGROUPS_SINGLE_QUEUE.replace("${number}", number);
        Request request = RequestUtils.createGetRequest(path);
        TConfiguration tConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(settings)).execute(request);

        return ConfigurationMarshaller.toConfiguration(tConfiguration).huntGroups;
    }

    @Override
    public void batchLogOffQueues() throws RequestExecutorException {
        // POST with no body; the reply is ignored.
        Request request = RequestUtils.createPostRequest(PATH_HUNTGROUPS_LOG_OFF);
        RequestExecutorFactory.create(new ConnectionConfig(settings)).execute(request);
    }

    @Override
    public List<HuntGroup> updateAgentQueueState(String agentNumber, String queueNumber, QueueState queueState)
            throws RequestExecutorException {
        // The agent number goes in the path, while the queue number and state go in the XML body.
        String path = PATH_AGENT_QUEUE_STATE_UPDATE.replace("${number}", agentNumber);
        Request request = RequestUtils.createPostRequest(path, QueueStateCallXmlWriter.toXml(queueNumber, queueState));
        TConfiguration tConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(settings)).execute(request);

        return ConfigurationMarshaller.toConfiguration(tConfiguration).huntGroups;
    }

    @Override
    public List<HuntGroup> batchLogOnQueues(List<HuntGroup> huntGroups) throws RequestExecutorException {
        // Every group in the list is serialized into one batch body, so the server sees a single
        // request.
        Request request = RequestUtils.createPostRequest(PATH_HUNTGROUPS_BATCH_UPDATE,
                QueueBatchUpdateXmlWriter.toXml(huntGroups));

        TConfiguration tConfiguration = (TConfiguration) RequestExecutorFactory.create(
                new ConnectionConfig(settings)).execute(request);

        return ConfigurationMarshaller.toConfiguration(tConfiguration).huntGroups;
    }

    /**
     * `WConfigurationWriter` fills a new `DefaultXmlWriter`, whose `toString` gives the XML text
     * to post.
     */
    private String getPostContent(TConfiguration configuration) {
        DefaultXmlWriter writer = new DefaultXmlWriter();
        WConfigurationWriter.INSTANCE.write(configuration, writer);

        return writer.toString();
    }
}
