/*
 * Stand-in for the app's telephony backend, used by tests and by the start command. The real server
 * commands the phone network and can't be had; this one answers the same XML over HTTP on loopback
 * (JDK com.sun.net.httpserver) from the State it holds, and changes that state on each POST so that a
 * value set is read back. Responses are ISO-8859-1 XML; the root element tells the app which parser
 * to use. Endpoints: the ENDPOINTS table below; what each does: route().
 *
 * Start:  javac -d /tmp/standin-classes $(find stubs/server/java -name '*.java')
 *         java -cp /tmp/standin-classes:stubs/server/data standin.StandInServer [port]   (default 8095)
 * In tests: StandInServer server = StandInServer.start(0); System.setProperty("mb.server.url", server.url());
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import standin.State.Agent;
import standin.State.Conference;
import standin.State.HuntGroup;
import standin.State.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final String XML_TYPE = "text/xml; charset=ISO-8859-1";
    private static final String C = "rest/phase2/configuration/";
    private static final List<String> FORWARDING_MODES = Arrays.asList("PA", "VOICEMAIL", "SWITCHBOARD", "USER_DEFINED", "DISABLED");
    private static final List<String> QUEUE_STATES = Arrays.asList("LOGGED_IN", "LOGGED_OUT");

    /** endpoint -> allowed method(s); "{n}" stands for one trailing path segment. */
    private static final Map<String, String> ENDPOINTS = new LinkedHashMap<String, String>();

    static {
        String[][] t = {
            {"rest/subscription/register", "GET"}, {"rest/subscription/registerWithUsername", "GET"},
            {C + "all-settings", "GET POST"}, {C + "self-status", "GET"}, {C + "presence/status", "POST"},
            {C + "call-forwarding", "POST"}, {C + "anumber/selected", "POST"},
            {C + "huntgroups/update", "POST"}, {C + "huntgroups/update/{n}", "POST"}, {C + "huntgroups/batch-update", "POST"},
            {C + "huntgroups/logout", "POST"}, {C + "huntgroups/agents", "GET"}, {C + "huntgroups/agents/{n}", "GET"},
            {C + "huntgroups/status", "GET"}, {C + "huntgroups/status/{n}", "GET"},
            {C + "user-profile", "GET POST"}, {C + "user-status-text", "POST"},
            {"rest/callLog", "GET"}, {"rest/presence", "POST"},
            {"service/nb/internal", "GET"}, {"service/nb/text", "GET"}, {"service/nb/auto", "GET"},
            {"rest/calltransfer/transfer", "POST"}, {"rest/conference/code", "POST"}, {"rest/conference/create", "POST"},
            {"rest/pushnotification/reg", "POST"}, {"rest/phonecontrol/call", "GET"},
            {"img/user/{n}", "GET"}, {"img/entry/{n}", "GET"}, {"ical/{n}", "GET"},
        };
        for (String[] e : t) ENDPOINTS.put(e[0], e[1]);
    }

    private final State state;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;

    private StandInServer(State state, int port) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        state.baseUrl = url;
        http.start();
    }

    /** Binds 127.0.0.1 (port 0 = a free port) with the data of standin-data.xml. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(State.load(), port);
    }

    /** Binds 127.0.0.1 serving the given state. */
    public static StandInServer start(int port, State state) throws IOException {
        return new StandInServer(state, port);
    }

    /** e.g. "http://127.0.0.1:41234" (no trailing slash). */
    public String url() { return url; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public State state() { return state; }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        StandInServer s = start(port);
        User main = s.state.mainUser();
        System.out.println(s.url());
        System.out.println("main user: " + main.username + " / " + main.password
                + "; network login answers for: " + s.state.networkSubscriber);
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Resp {
        int status = 200;
        String type = XML_TYPE;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** An answer decided deep inside a handler (an error document, a 4xx). */
    private static final class Answer extends Exception {
        private static final long serialVersionUID = 1L;
        final transient Resp resp;
        Answer(Resp resp) { super(null, null, false, false); this.resp = resp; }
    }

    private static Resp xml(Xml x) { return new Resp(200, XML_TYPE, x.bytes()); }

    /** An <error> document with HTTP 200: the app turns it into a service error. */
    private static Answer serviceError(String code, String message) { return new Answer(xml(Docs.error(code, message))); }

    /** A malformed request: HTTP 400 (the app's InvalidResponseException) with an <error> body for humans. */
    private static Answer badRequest(String message) {
        return new Answer(new Resp(400, XML_TYPE, Docs.error("BAD_REQUEST", message).bytes()));
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp r;
        State.Req rec = new State.Req();
        try {
            String path = percentDecode(ex.getRequestURI().getRawPath()).replaceAll("^/+|/+$", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), charsetOf(ex.getRequestHeaders().getFirst("Content-Type")));
            rec.method = ex.getRequestMethod();
            rec.path = path;
            rec.query = query;
            rec.body = body;
            synchronized (state) {
                try {
                    r = route(rec.method, path, query, body, ex.getRequestHeaders(), rec);
                } catch (Answer a) {
                    r = a.resp;
                }
                rec.status = r.status;
                state.requests.add(rec);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            r = new Resp(500, XML_TYPE, Docs.error("SERVER_ERROR", String.valueOf(t)).bytes());
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            boolean empty = r.body == null || r.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(r.status, empty ? -1 : r.body.length);
            if (!empty) {
                OutputStream out = ex.getResponseBody();
                out.write(r.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Resp route(String method, String path, Map<String, String> q, String body, Headers h, State.Req rec) throws Answer {
        String endpoint = path, arg = null;
        int slash = path.lastIndexOf('/');
        if (!ENDPOINTS.containsKey(path) && slash > 0 && ENDPOINTS.containsKey(path.substring(0, slash + 1) + "{n}")) {
            endpoint = path.substring(0, slash + 1) + "{n}";
            arg = path.substring(slash + 1);
        }
        String allowed = ENDPOINTS.get(endpoint);
        if (allowed == null) return new Resp(404, XML_TYPE, Docs.error("NOT_FOUND", "No endpoint " + path).bytes());
        if (!Arrays.asList(allowed.split(" ")).contains(method)) {
            Resp r = new Resp(405, XML_TYPE, Docs.error("METHOD_NOT_ALLOWED", method + " " + path).bytes());
            r.headers.put("Allow", allowed.replace(' ', ','));
            return r;
        }
        boolean english = String.valueOf(h.getFirst("Accept-Language")).toLowerCase().startsWith("en");
        String token = h.getFirst("MS-Token");

        // Files the server hands out by URL: pictures need the token (the app sends it), iCal links are opened from an SMS.
        if (endpoint.startsWith("img/")) return image(endpoint, arg, q, token);
        if (endpoint.equals("ical/{n}")) return ical(arg);

        if (state.forceUpgradeUrl != null) {
            Resp r = new Resp(426, XML_TYPE, Docs.error("UPGRADE_REQUIRED", "Upgrade the app").bytes());
            r.headers.put("X-Client-Upgrade", "force");
            r.headers.put("X-Upgrade-URL", state.forceUpgradeUrl);
            return r;
        }
        if (state.serviceUnavailable) throw serviceError("SERVICE_UNAVAILABLE", english ? "The service is unavailable." : "Tjenesten er utilgjengelig.");

        if (endpoint.equals("rest/subscription/register")) return networkLogin(english);
        if (endpoint.equals("rest/subscription/registerWithUsername")) return passwordLogin(q, english);

        User u = state.userFor(token);
        if (u == null) {
            return new Resp(401, XML_TYPE, Docs.error("UNAUTHORIZED", token == null ? "No MS-Token" : "Unknown MS-Token").bytes());
        }
        rec.username = u.username;
        if (!u.activated) throw serviceError("ACTIVATION_REQUIRED", english ? "The subscription is not activated." : "Abonnementet er ikke aktivert.");
        boolean post = "POST".equals(method);
        String oneNumber = h.getFirst("X-OneNumber"); // the app's chosen one-number number
        if (oneNumber != null) {
            for (String a : u.oneNumberNumbers) if (State.national(a).equals(State.national(oneNumber))) u.huntGroupNumber = a;
        }

        if (endpoint.equals(C + "all-settings")) {
            if (post) setConfiguration(u, root(body, "configuration"));
            return xml(Docs.allSettings(state, u, english));
        }
        if (endpoint.equals(C + "self-status")) return xml(Docs.selfStatus(state, u));
        if (endpoint.equals(C + "presence/status")) {
            Element c = root(body, "configuration");
            Element ps = Xml.child(c, "presenceStatus");
            if (ps == null || Xml.text(ps, "reasonId") == null) { // this endpoint means "available"
                u.reasonId = -1;
                u.toDate = null;
            } else {
                setConfiguration(u, c);
            }
            return xml(Docs.selfStatus(state, u));
        }
        if (endpoint.equals(C + "call-forwarding")) {
            Element cf = Xml.child(root(body, "configuration"), "callForwarding");
            if (cf == null) throw badRequest("<callForwarding> missing");
            applyForwarding(u, cf, true);
            return xml(Docs.allSettings(state, u, english));
        }
        if (endpoint.equals(C + "anumber/selected")) {
            Element c = root(body, "configuration");
            if (Xml.child(c, "selectedANumber") == null) throw badRequest("<selectedANumber> missing");
            setConfiguration(u, c);
            return xml(Docs.selfStatus(state, u));
        }
        if (endpoint.equals(C + "huntgroups/update")) {
            Element hg = root(body, "huntGroup");
            String st = queueState(Xml.text(hg, "state"));
            ownAgent(u, Xml.text(hg, "number")).state = st;
            return xml(Docs.queues(state, u, state.ownQueues(u), false));
        }
        if (endpoint.equals(C + "huntgroups/update/{n}")) {
            Element hg = root(body, "huntGroup");
            String st = queueState(Xml.text(hg, "state"));
            HuntGroup g = group(Xml.text(hg, "number"));
            if (!state.operableQueues(u).contains(g)) throw serviceError("NOT_PERMITTED", "Not an operator of " + g.number);
            Agent a = State.agent(g, arg);
            if (a == null) throw serviceError("UNKNOWN_AGENT", arg + " is no agent of " + g.number);
            a.state = st;
            return xml(Docs.queues(state, u, java.util.Collections.singletonList(g), true));
        }
        if (endpoint.equals(C + "huntgroups/batch-update")) {
            Element req = root(body, "updateHuntGroupBatchRequest");
            List<Agent> agents = new ArrayList<Agent>();
            List<String> states = new ArrayList<String>();
            for (Element hg : Xml.children(req, "huntGroups")) { // check all before changing any
                states.add(queueState(Xml.text(hg, "state")));
                agents.add(ownAgent(u, Xml.text(hg, "number")));
            }
            for (int i = 0; i < agents.size(); i++) agents.get(i).state = states.get(i);
            return xml(Docs.queues(state, u, state.ownQueues(u), false));
        }
        if (endpoint.equals(C + "huntgroups/logout")) {
            for (HuntGroup g : state.ownQueues(u)) State.agent(g, u.msisdn).state = "LOGGED_OUT";
            return xml(Docs.queues(state, u, state.ownQueues(u), false));
        }
        if (endpoint.equals(C + "huntgroups/agents")) {
            List<HuntGroup> gs = state.operableQueues(u);
            if (gs.isEmpty()) throw serviceError("NO_HUNT_GROUPS", "No queues to operate");
            return xml(Docs.queues(state, u, gs, true));
        }
        if (endpoint.equals(C + "huntgroups/agents/{n}") || endpoint.equals(C + "huntgroups/status/{n}")) {
            HuntGroup g = state.huntGroup(arg);
            List<HuntGroup> gs = new ArrayList<HuntGroup>();
            if (g != null && state.operableQueues(u).contains(g)) gs.add(g);
            return xml(Docs.queues(state, u, gs, endpoint.contains("/agents/")));
        }
        if (endpoint.equals(C + "huntgroups/status")) return xml(Docs.queues(state, u, state.ownQueues(u), false));
        if (endpoint.equals(C + "user-profile")) {
            if (post) setProfile(u, root(body, "configuration"));
            return xml(Docs.profileOnly(state, u));
        }
        if (endpoint.equals(C + "user-status-text")) {
            String text = Xml.text(Xml.child(root(body, "configuration"), "userProfile"), "freeTextStatus");
            if (text == null) throw badRequest("<userProfile><freeTextStatus> missing");
            u.freeTextStatus = text;
            return xml(Docs.profileOnly(state, u));
        }
        if (endpoint.equals("rest/callLog")) return xml(Docs.callLog(state, u));
        if (endpoint.equals("rest/presence")) {
            List<String> numbers = new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(body.trim().split("[;,\\s]+"))));
            numbers.remove("");
            return xml(Docs.contactPresences(state, numbers));
        }
        if (endpoint.startsWith("service/nb/")) return search(endpoint, q);
        if (endpoint.equals("rest/calltransfer/transfer")) {
            Element t = root(body, "transferCall");
            String to = Xml.text(t, "transferTo");
            if (to == null) throw badRequest("<transferTo> missing");
            State.Transfer tr = new State.Transfer();
            tr.username = u.username;
            tr.callFrom = Xml.text(t, "callFrom");
            tr.transferTo = to;
            tr.ts = System.currentTimeMillis();
            tr.result = !state.transfersFail && State.national(to).length() >= 3 ? "OK" : "ERROR";
            state.transfers.add(tr);
            return xml(new Xml().open("transferResult").leaf("result", tr.result).close("transferResult"));
        }
        if (endpoint.equals("rest/conference/code")) {
            return xml(new Xml().open("ConferenceCodeResponse").leaf("Status", "OK")
                    .leaf("Code", state.newConferenceCode(u)).close("ConferenceCodeResponse"));
        }
        if (endpoint.equals("rest/conference/create")) {
            Element c = root(body, "CreateConferenceRequest");
            Conference conf = new Conference();
            conf.code = trim(Xml.text(c, "Code"));
            if (conf.code == null || !u.username.equals(state.conferenceCodes.get(conf.code))) {
                throw serviceError("INVALID_CONFERENCE_CODE", "Code " + conf.code + " was not issued to this user");
            }
            conf.startTime = millis(Xml.text(c, "StartTime"));
            conf.endTime = millis(Xml.text(c, "EndTime"));
            conf.subject = Xml.text(c, "Subject");
            conf.content = Xml.text(c, "Content");
            conf.username = u.username;
            conf.id = "conf-" + (state.conferences.size() + 1);
            conf.icalUrl = state.baseUrl + "/ical/" + conf.id + ".ics";
            state.conferences.add(conf);
            return xml(new Xml().open("CreateConferenceResponse").leaf("Id", conf.id).leaf("IcalUrl", conf.icalUrl)
                    .close("CreateConferenceResponse"));
        }
        if (endpoint.equals("rest/pushnotification/reg")) {
            String pt = trim(q.get("pushToken"));
            String status = "ERROR_MISSING_TOKEN";
            if (pt != null) {
                status = "OK";
                boolean known = false;
                for (State.PushToken p : state.pushTokens) known |= p.token.equals(pt) && p.username.equals(u.username);
                if (!known) {
                    State.PushToken p = new State.PushToken();
                    p.username = u.username;
                    p.token = pt;
                    p.ts = System.currentTimeMillis();
                    state.pushTokens.add(p);
                }
            }
            return xml(new Xml().open("TokenRegistrationResponse").leaf("Status", status).close("TokenRegistrationResponse"));
        }
        if (endpoint.equals("rest/phonecontrol/call")) {
            String dest = trim(q.get("destination"));
            String result = "ERROR";
            if (dest != null && State.national(dest).length() >= 3) {
                State.ClickToCall c = new State.ClickToCall();
                c.username = u.username;
                c.destination = dest;
                c.ts = System.currentTimeMillis();
                state.clickToCalls.add(c);
                State.Call call = new State.Call(); // the server rings the user, then the destination
                call.ts = c.ts;
                call.type = "OUTGOING";
                call.number = dest;
                u.callLog.add(call);
                result = "OK";
            }
            return xml(new Xml().open("callResult").leaf("result", result).close("callResult"));
        }
        throw new IllegalStateException("unrouted endpoint " + endpoint);
    }

    // ---------------------------------------------------------------- login

    private Resp networkLogin(boolean en) {
        User u = state.networkUser();
        if (u == null) return registration(null, "network", "ERROR_TELENOR_ONLY",
                en ? "Network login works only on the operator's mobile network." : "Innlogging via nettet virker bare i operatørens mobilnett.");
        if (!u.subscription) return registration(u, "network", "ERROR_NO_SUBSCRIPTION",
                en ? "No valid subscription." : "Ingen gyldig abonnement.");
        return registration(u, "network", "OK", null);
    }

    private Resp passwordLogin(Map<String, String> q, boolean en) {
        String name = trim(q.get("username")), pw = q.get("password");
        if (name == null || pw == null || pw.isEmpty()) return registration(null, "password", "ERROR_MISSING_REGISTER_DATA",
                en ? "User name and password are required." : "Brukernavn og passord mangler.");
        User u = state.user(name);
        if (u == null || !pw.equals(u.password)) return registration(u, "password", "ERROR_LOGIN_FAILED",
                en ? "Wrong user name or password." : "Feil brukernavn eller passord.");
        if (!u.subscription) return registration(u, "password", "ERROR_NO_SUBSCRIPTION",
                en ? "No valid subscription." : "Ingen gyldig abonnement.");
        return registration(u, "password", "OK", null);
    }

    private Resp registration(User u, String method, String status, String message) {
        State.Login l = new State.Login();
        l.username = u == null ? null : u.username;
        l.method = method;
        l.status = status;
        l.token = "OK".equals(status) ? state.issueToken(u) : null;
        state.logins.add(l);
        return xml(Docs.registration(status, message, l.token));
    }

    // ---------------------------------------------------------------- configuration changes

    /** Merges a posted <configuration> (all-settings, presence/status, anumber/selected); checks everything first. */
    private void setConfiguration(User u, Element c) throws Answer {
        Integer reasonId = null;
        Long toDate = null;
        Element ps = Xml.child(c, "presenceStatus");
        if (ps != null) {
            String rid = trim(Xml.text(ps, "reasonId"));
            if (rid != null) {
                reasonId = integer(rid, "reasonId");
                if (reasonId != -1 && state.absenceReason(reasonId) == null) throw serviceError("UNKNOWN_ABSENCE_REASON", "No absence reason " + rid);
            }
            toDate = millis(Xml.text(ps, "toDate"));
        }
        String mode = trim(Xml.text(c, "oneNumberMode"));
        if (mode != null && !mode.equals("SERIAL") && !mode.equals("PARALLEL")) throw badRequest("oneNumberMode " + mode);
        String selected = Xml.text(c, "selectedANumber");
        if (selected != null) {
            selected = selected.trim();
            if (!selected.isEmpty()) {
                String match = null;
                for (String a : u.altANumbers) if (State.national(a).equals(State.national(selected))) match = a;
                if (match == null) throw serviceError("INVALID_NUMBER", selected + " is not one of the user's display numbers");
                selected = match;
            }
        }
        String hgn = trim(Xml.text(c, "huntGroupNumber"));
        if (hgn != null) {
            String match = null;
            for (String a : u.oneNumberNumbers) if (State.national(a).equals(State.national(hgn))) match = a;
            if (match == null) throw serviceError("INVALID_NUMBER", hgn + " is not one of the user's one-number numbers");
            hgn = match;
        }
        Element cf = Xml.child(c, "callForwarding");
        if (cf != null) applyForwarding(u, cf, false); // checks, changes nothing
        // apply
        if (ps != null) {
            if (reasonId != null) u.reasonId = reasonId;
            u.toDate = u.reasonId == -1 ? null : toDate;
        }
        if (mode != null) u.oneNumberMode = mode;
        if (selected != null) u.selectedANumber = selected;
        if (hgn != null) u.huntGroupNumber = hgn;
        if (cf != null) applyForwarding(u, cf, true);
    }

    /**
     * A posted <callForwarding>: each of busy / noreply / presence that holds elements replaces the stored
     * rule (an empty mode is DISABLED; an unsent delay is kept from the stored rule, and so are number and
     * name when the mode is unchanged and neither is sent); empty or absent ones leave the stored rule alone.
     * USER_DEFINED needs a number. With apply=false it only checks.
     */
    private void applyForwarding(User u, Element cf, boolean apply) throws Answer {
        String sb = trim(Xml.text(cf, "switchBoardNumber"));
        if (sb == null) sb = trim(Xml.text(cf, "switchboardNumber")); // the spelling of WForwardingInfoWriter
        State.Fwd busy = fwd(Xml.child(cf, "busy"), u.busy), noreply = fwd(Xml.child(cf, "noreply"), u.noreply);
        State.Fwd presence = fwd(Xml.child(cf, "presence"), u.presenceForwarding);
        if (!apply) return;
        if (sb != null) u.switchBoardNumber = sb;
        if (busy != null) u.busy = busy;
        if (noreply != null) u.noreply = noreply;
        if (presence != null) u.presenceForwarding = presence;
    }

    private State.Fwd fwd(Element e, State.Fwd old) throws Answer {
        if (e == null || Xml.children(e, null).isEmpty()) return null;
        String mode = trim(Xml.text(e, "mode"));
        if (mode == null) mode = "DISABLED";
        if (!FORWARDING_MODES.contains(mode)) throw badRequest("forwarding mode " + mode);
        State.Fwd f = new State.Fwd(mode, trim(Xml.text(e, "delay")), trim(Xml.text(e, "forwardTo")), trim(Xml.text(e, "forwardToName")));
        if (f.delay != null && !f.delay.matches("[0-9]+")) throw badRequest("delay " + f.delay);
        if (old != null && mode.equals(old.mode) && f.forwardToName == null && f.forwardTo == null) {
            f.forwardTo = old.forwardTo;
            f.forwardToName = old.forwardToName;
        }
        if (f.delay == null && old != null) f.delay = old.delay; // e.g. the no-reply delay survives a mode change
        if (mode.equals("USER_DEFINED") && State.national(f.forwardTo).length() < 3) {
            throw serviceError("INVALID_NUMBER", "Forwarding to a number needs a number");
        }
        return f;
    }

    private void setProfile(User u, Element c) throws Answer {
        Element p = Xml.child(c, "userProfile");
        if (p == null) throw badRequest("<userProfile> missing");
        byte[] picture = null;
        String data = Xml.text(p, "profilePictureData");
        if (data != null && !data.trim().isEmpty()) {
            try {
                picture = Base64.getMimeDecoder().decode(data.trim());
            } catch (IllegalArgumentException e) {
                throw badRequest("profilePictureData is not Base64");
            }
        }
        if ("true".equals(trim(Xml.text(p, "deleteImage"))) && u.picture != null) {
            u.picture = null;
            u.pictureVersion++;
        }
        if (picture != null) {
            u.picture = picture;
            u.pictureVersion++;
        }
        String about = Xml.text(p, "aboutMe");
        if (about != null) u.aboutMe = about;
        String text = Xml.text(p, "freeTextStatus");
        if (text != null) u.freeTextStatus = text;
    }

    private HuntGroup group(String number) throws Answer {
        if (trim(number) == null) throw badRequest("<number> missing");
        HuntGroup g = state.huntGroup(number);
        if (g == null) throw serviceError("UNKNOWN_HUNT_GROUP", "No queue " + number);
        return g;
    }

    private Agent ownAgent(User u, String queue) throws Answer {
        HuntGroup g = group(queue);
        Agent a = State.agent(g, u.msisdn);
        if (a == null) throw serviceError("NOT_AN_AGENT", u.msisdn + " is no agent of " + g.number);
        return a;
    }

    private static String queueState(String s) throws Answer {
        String t = trim(s);
        if (t == null || !QUEUE_STATES.contains(t)) throw badRequest("queue state " + s);
        return t;
    }

    // ---------------------------------------------------------------- search

    private Resp search(String endpoint, Map<String, String> q) throws Answer {
        String query = q.get("q") == null ? "" : q.get("q").trim();
        List<State.Entry> hits = new ArrayList<State.Entry>();
        if (endpoint.equals("service/nb/internal")) { // corporate; p = page number from 1, page size the server's
            for (State.Entry e : state.corporate) if (Docs.matches(e, query)) hits.add(e);
            int page = Math.max(1, integer(q.get("p"), 1, "p"));
            return xml(Docs.searchResponse(state, hits, (page - 1) * state.corporatePageSize, state.corporatePageSize));
        }
        if (endpoint.equals("service/nb/text")) { // public directory; p = page size, i = page index from 0
            if (!query.isEmpty()) for (State.Entry e : state.publicDirectory) if (Docs.matches(e, query)) hits.add(e);
            int size = Math.max(1, integer(q.get("p"), 20, "p"));
            int index = Math.max(0, integer(q.get("i"), 0, "i"));
            return xml(Docs.searchResponse(state, hits, index * size, size));
        }
        // service/nb/auto: who is calling? exact number, corporate before public
        String n = State.national(query);
        if (n.length() >= 3) {
            for (State.Entry e : state.corporate) if (n.equals(State.national(e.number)) || n.equals(State.national(e.mobile))) hits.add(e);
            for (State.Entry e : state.publicDirectory) if (n.equals(State.national(e.number)) || n.equals(State.national(e.mobile))) hits.add(e);
        }
        return xml(Docs.searchResponse(state, hits, 0, Math.max(1, hits.size())));
    }

    // ---------------------------------------------------------------- files handed out by URL

    private Resp image(String endpoint, String id, Map<String, String> q, String token) {
        if (state.userFor(token) == null) return new Resp(401, XML_TYPE, Docs.error("UNAUTHORIZED", "No or unknown MS-Token").bytes());
        if (endpoint.equals("img/user/{n}")) {
            User u = state.users.get(id);
            if (u == null || u.picture == null) return new Resp(404, XML_TYPE, Docs.error("NOT_FOUND", "No picture").bytes());
            boolean png = u.picture.length > 3 && (u.picture[0] & 0xFF) == 0x89 && u.picture[1] == 'P';
            return new Resp(200, png ? "image/png" : "image/jpeg", u.picture);
        }
        for (State.Entry e : state.corporate) {
            if (id.equals(e.id) && e.image) {
                int w = 96;
                try {
                    w = Math.max(Integer.parseInt(q.containsKey("width") ? q.get("width") : "96"), Integer.parseInt(q.containsKey("height") ? q.get("height") : "0"));
                } catch (NumberFormatException ignored) {
                    // keep the default size
                }
                return new Resp(200, "image/png", Png.avatar(e.id, Math.max(8, Math.min(512, w))));
            }
        }
        return new Resp(404, XML_TYPE, Docs.error("NOT_FOUND", "No picture").bytes());
    }

    private Resp ical(String name) {
        for (Conference c : state.conferences) {
            if ((c.id + ".ics").equals(name)) {
                StringBuilder b = new StringBuilder("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//standin//EN\r\nBEGIN:VEVENT\r\n");
                b.append("UID:").append(c.id).append("@standin\r\n");
                if (c.startTime != null) b.append("DTSTART:").append(utc(c.startTime)).append("\r\n");
                if (c.endTime != null) b.append("DTEND:").append(utc(c.endTime)).append("\r\n");
                b.append("SUMMARY:").append(ics(c.subject)).append("\r\n");
                b.append("DESCRIPTION:").append(ics(c.content)).append("\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n");
                return new Resp(200, "text/calendar; charset=ISO-8859-1", b.toString().getBytes(Xml.LATIN1));
            }
        }
        return new Resp(404, XML_TYPE, Docs.error("NOT_FOUND", "No conference " + name).bytes());
    }

    private static String utc(long ms) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(ms));
    }

    private static String ics(String s) {
        return State.nz(s).replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r", "").replace("\n", "\\n");
    }

    // ---------------------------------------------------------------- small helpers

    private static Element root(String body, String name) throws Answer {
        Element r;
        try {
            r = Xml.parse(body);
        } catch (Exception e) {
            throw badRequest("Body is not XML: " + e.getMessage());
        }
        if (!r.getNodeName().equals(name)) throw badRequest("Expected <" + name + ">, got <" + r.getNodeName() + ">");
        return r;
    }

    private static String trim(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    private static int integer(String s, String what) throws Answer {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw badRequest(what + " is not a number: " + s);
        }
    }

    private static int integer(String s, int def, String what) throws Answer {
        return trim(s) == null ? def : integer(s, what);
    }

    private static Long millis(String s) throws Answer {
        if (trim(s) == null) return null;
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw badRequest("not a time in ms: " + s);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "ISO-8859-1");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1");
            if (!m.containsKey(k)) m.put(k, v);
        }
        return m;
    }

    /** %XX escapes only ('+' stays '+': the app puts "+47…" into paths unencoded). */
    private static String percentDecode(String s) {
        if (s == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), Xml.LATIN1);
    }

    private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (Exception ignored) {
                    // unknown charset: fall back
                }
            }
        }
        return Xml.LATIN1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
