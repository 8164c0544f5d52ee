/*
 * Stand-in for the telephony backend, used by tests (not the real server, which commands the phone
 * network and can't be had). This class holds everything the stand-in knows and changes: users,
 * issued tokens, directories, presence, hunt groups, call logs, forwarding, profiles, and a record of
 * what the app asked for (transfers, conferences, click-to-call, push tokens, every request).
 * Loaded from /standin-data.xml on the class path, else stubs/server/data/standin-data.xml.
 * Start: java -cp <classes> standin.StandInServer [port]   (see StandInServer)
 *
 * Threading: the server changes this object only while holding its monitor (synchronized (state)).
 * Tests that read lists while the app may still be talking to the server should do the same.
 */
package standin;

import org.w3c.dom.Element;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class State {

    // ---------------------------------------------------------------- model

    /** A subscriber who can log in; also listed in the corporate directory ({@link #entry}). */
    public static final class User {
        public String username, password, msisdn;
        public String firstName, lastName, company, department, title, email;
        /** false: login answers ERROR_NO_SUBSCRIPTION. */
        public boolean subscription = true;
        /** false: every service call answers &lt;error&gt; ACTIVATION_REQUIRED. */
        public boolean activated = true;
        public Entry entry;
        // self status
        public int reasonId = -1;
        public Long toDate;
        // configuration
        public final List<String> oneNumberNumbers = new ArrayList<String>();
        public final List<String> altANumbers = new ArrayList<String>();
        public String oneNumberMode, selectedANumber, huntGroupNumber, primaryNumber;
        public Boolean voiceMail, roamingClickToCall;
        /** {number, name} */
        public final List<String[]> switchBoardNumbers = new ArrayList<String[]>();
        public String switchBoardNumber;
        public Fwd busy, noreply, presenceForwarding;
        // profile
        public String aboutMe, freeTextStatus;
        public byte[] picture;
        public int pictureVersion;
        public final List<Call> callLog = new ArrayList<Call>();

        public String fullName() { return join(firstName, lastName); }
        @Override public String toString() { return username + " (" + fullName() + ", " + msisdn + ")"; }
    }

    /** One forwarding rule: mode is a TForwardingMode name (PA, VOICEMAIL, SWITCHBOARD, USER_DEFINED, DISABLED). */
    public static final class Fwd {
        public String mode, delay, forwardTo, forwardToName;
        public Fwd() { }
        public Fwd(String mode, String delay, String forwardTo, String forwardToName) {
            this.mode = mode; this.delay = delay; this.forwardTo = forwardTo; this.forwardToName = forwardToName;
        }
        @Override public String toString() { return mode + (forwardTo != null ? "->" + forwardTo : "") + (delay != null ? "/" + delay + "s" : ""); }
    }

    /** A directory entry; source is "MOVE_DIRECTORY" (corporate) or "1881" (public directory). */
    public static final class Entry {
        public String id, source, firstName, lastName, number, mobile, company, orgNo;
        public String department, title, email, street, postalCode, city;
        public Double northing, easting;
        /** true: the server hands out a (generated) picture for this entry. */
        public boolean image;
        /** {label, value} */
        public final List<String[]> customFields = new ArrayList<String[]>();
        /** Corporate entries only; shared by both numbers in {@link State#presence}. */
        public Presence presence;
        /** The user this entry belongs to, if any. */
        public User user;

        public String fullName() { return join(firstName, lastName); }
        @Override public String toString() { return id + " " + fullName() + " " + number; }
    }

    /** Presence as other users see it. Enum texts exactly as the app's T* enums spell them. */
    public static final class Presence {
        public String avail = "ONLINE", network = "ATTACHED", presence = "AVAILABLE";
        public int reasonId = -1;
        public Long toDate;
        public String freeTextStatus, aboutMe;
    }

    public static final class AbsenceReason {
        public int id;
        public String description, descriptionEn, defaultDuration;
        public boolean unlimitedDuration, defaultDurationRelative;
    }

    public static final class HuntGroup {
        public String number, name;
        public int queuedCalls;
        public final List<Agent> agents = new ArrayList<Agent>();
        /** Usernames that may operate this queue without being agents in it. */
        public final Set<String> operators = new LinkedHashSet<String>();
        @Override public String toString() { return number + " " + name + " " + agents; }
    }

    public static final class Agent {
        public String number;
        /** LOGGED_IN or LOGGED_OUT */
        public String state;
        @Override public String toString() { return number + "=" + state; }
    }

    public static final class Call {
        public long ts;
        /** INCOMING, OUTGOING or MISSED */
        public String type;
        /** As the network reports it: "+47…", a queue form "10"+queue+number, or "" (hidden). */
        public String number;
        public LaterContact laterContact;
    }

    public static final class LaterContact {
        public String result, mode, number, name, company;
        public long time;
    }

    public static final class Transfer {
        public String username, callFrom, transferTo, result;
        public long ts;
        @Override public String toString() { return callFrom + "->" + transferTo + " " + result; }
    }

    public static final class Conference {
        public String id, code, username, subject, content, icalUrl;
        public Long startTime, endTime;
        @Override public String toString() { return id + " code " + code + " " + subject; }
    }

    public static final class ClickToCall {
        public String username, destination;
        public long ts;
    }

    public static final class PushToken {
        public String username, token;
        public long ts;
    }

    public static final class Login {
        /** null when no user was identified */
        public String username;
        /** "network" or "password" */
        public String method;
        /** the RegistrationResponse Status sent */
        public String status;
        public String token;
        @Override public String toString() { return method + " " + username + " " + status; }
    }

    /** Every request the server answered (the body as text; query decoded). */
    public static final class Req {
        public String method, path, body, username;
        public Map<String, String> query;
        public int status;
        @Override public String toString() { return method + " " + path + " -> " + status; }
    }

    // ---------------------------------------------------------------- state

    /** Reference time of the data (call log and absence times are relative to it). */
    public final long startMillis = System.currentTimeMillis();
    /** username -> user, in data order. */
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** token -> username, every token issued. */
    public final Map<String, String> tokens = new LinkedHashMap<String, String>();
    /** Corporate directory, sorted by last name, first name (users included). */
    public final List<Entry> corporate = new ArrayList<Entry>();
    public final List<Entry> publicDirectory = new ArrayList<Entry>();
    /** national 8-digit number -> presence (both numbers of a corporate entry). */
    public final Map<String, Presence> presence = new LinkedHashMap<String, Presence>();
    public final List<AbsenceReason> absenceReasons = new ArrayList<AbsenceReason>();
    public final List<HuntGroup> huntGroups = new ArrayList<HuntGroup>();
    public final List<Transfer> transfers = new ArrayList<Transfer>();
    /** code -> username it was issued to */
    public final Map<String, String> conferenceCodes = new LinkedHashMap<String, String>();
    public final List<Conference> conferences = new ArrayList<Conference>();
    public final List<ClickToCall> clickToCalls = new ArrayList<ClickToCall>();
    public final List<PushToken> pushTokens = new ArrayList<PushToken>();
    public final List<Login> logins = new ArrayList<Login>();
    public final List<Req> requests = new ArrayList<Req>();

    /** The user of the main test account (password login). */
    public String mainUsername;
    /** The subscriber the "mobile network" identifies for GET rest/subscription/register; null = not on the network. */
    public String networkSubscriber;
    public String companyName, companyOrgNo;

    /** Test switches. */
    public boolean serviceUnavailable;      // every endpoint: <error><code>SERVICE_UNAVAILABLE</code>
    public String forceUpgradeUrl;          // every endpoint: HTTP 426 + X-Client-Upgrade: force, X-Upgrade-URL
    public boolean transfersFail;           // rest/calltransfer/transfer answers result ERROR
    /** Corporate search page size (service/nb/internal). */
    public int corporatePageSize = 20;

    /** Set by the server once bound, e.g. http://127.0.0.1:41234 ; used in the URLs it hands out. */
    public volatile String baseUrl = "http://127.0.0.1";

    private final Random random = new Random(47);

    // ---------------------------------------------------------------- accessors

    public synchronized User mainUser() { return users.get(mainUsername); }

    public synchronized User networkUser() { return networkSubscriber == null ? null : users.get(networkSubscriber); }

    /** The user a token was issued to, or null. */
    public synchronized User userFor(String token) {
        String u = token == null ? null : tokens.get(token.trim());
        return u == null ? null : users.get(u);
    }

    /** By username, or by any form of the user's mobile number (91234567, +4791234567, 004791234567). */
    public synchronized User user(String usernameOrNumber) {
        if (usernameOrNumber == null) return null;
        User u = users.get(usernameOrNumber.trim());
        if (u != null) return u;
        String n = national(usernameOrNumber);
        if (n.length() < 3) return null;
        for (User x : users.values()) if (n.equals(national(x.msisdn))) return x;
        return null;
    }

    /** The token most recently issued to a user, or null. */
    public synchronized String tokenOf(User user) {
        String last = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) if (e.getValue().equals(user.username)) last = e.getKey();
        return last;
    }

    public synchronized String issueToken(User user) {
        String t;
        do {
            t = Long.toHexString(random.nextLong() | 0x1000000000000000L) + Long.toHexString(random.nextLong() | 0x1000000000000000L);
        } while (tokens.containsKey(t));
        tokens.put(t, user.username);
        return t;
    }

    public synchronized String newConferenceCode(User user) {
        String c;
        do {
            c = String.valueOf(10000000 + random.nextInt(90000000));
        } while (conferenceCodes.containsKey(c));
        conferenceCodes.put(c, user.username);
        return c;
    }

    /** Corporate entry owning the number (main or mobile), or null. */
    public synchronized Entry corporateEntry(String number) { return find(corporate, number); }

    public synchronized Entry publicEntry(String number) { return find(publicDirectory, number); }

    private static Entry find(List<Entry> list, String number) {
        String n = national(number);
        if (n.length() < 3) return null;
        for (Entry e : list) if (n.equals(national(e.number)) || n.equals(national(e.mobile))) return e;
        return null;
    }

    /**
     * Presence of a number as other users see it: null when the number is not in the corporate
     * directory. For a user it reflects the user's own status (absence, status text, about-me).
     */
    public synchronized Presence presenceFor(String number) {
        Presence p = presence.get(national(number));
        if (p == null) return null;
        Entry e = corporateEntry(number);
        if (e == null || e.user == null) return p;
        User u = e.user;
        Presence c = new Presence();
        c.network = p.network;
        c.presence = p.presence;
        if (u.reasonId != -1) {
            c.avail = "UNAVAILABLE";
            c.reasonId = u.reasonId;
            c.toDate = u.toDate;
        } else {
            c.avail = "UNAVAILABLE".equals(p.avail) ? "ONLINE" : p.avail;
        }
        c.freeTextStatus = u.freeTextStatus;
        c.aboutMe = u.aboutMe;
        return c;
    }

    public synchronized HuntGroup huntGroup(String number) {
        if (number == null) return null;
        for (HuntGroup g : huntGroups) if (number.trim().equals(g.number)) return g;
        String n = national(number);
        for (HuntGroup g : huntGroups) if (n.length() > 0 && n.equals(national(g.number))) return g;
        return null;
    }

    public synchronized AbsenceReason absenceReason(int id) {
        for (AbsenceReason r : absenceReasons) if (r.id == id) return r;
        return null;
    }

    /** The agent of a number in a group, or null. */
    public static Agent agent(HuntGroup g, String number) {
        String n = national(number);
        for (Agent a : g.agents) if (n.length() > 0 && n.equals(national(a.number))) return a;
        return null;
    }

    /** Queues the user is an agent in. */
    public synchronized List<HuntGroup> ownQueues(User u) {
        List<HuntGroup> r = new ArrayList<HuntGroup>();
        for (HuntGroup g : huntGroups) if (agent(g, u.msisdn) != null) r.add(g);
        return r;
    }

    /** Queues the user may operate: those they are an agent in, or listed as operator of. */
    public synchronized List<HuntGroup> operableQueues(User u) {
        List<HuntGroup> r = new ArrayList<HuntGroup>();
        for (HuntGroup g : huntGroups) if (agent(g, u.msisdn) != null || g.operators.contains(u.username)) r.add(g);
        return r;
    }

    /** The 8-digit national form: digits only, without a leading 0047 / +47 (when 10 digits). */
    public static String national(String number) {
        if (number == null) return "";
        StringBuilder d = new StringBuilder();
        for (char c : number.toCharArray()) if (c >= '0' && c <= '9') d.append(c);
        String s = d.toString();
        if (s.startsWith("0047") && s.length() == 12) return s.substring(4);
        if (s.startsWith("47") && s.length() == 10) return s.substring(2);
        return s;
    }

    static String join(String a, String b) {
        if (a == null || a.isEmpty()) return b == null ? "" : b;
        return b == null || b.isEmpty() ? a : a + " " + b;
    }

    // ---------------------------------------------------------------- loading

    /** Loads /standin-data.xml from the class path, else stubs/server/data/standin-data.xml (or -Dstandin.data=path). */
    public static State load() throws IOException {
        String override = System.getProperty("standin.data");
        InputStream in = override != null ? new FileInputStream(override) : State.class.getResourceAsStream("/standin-data.xml");
        if (in == null) {
            File f = new File("stubs/server/data/standin-data.xml");
            if (!f.isFile()) throw new IOException("standin-data.xml is neither on the class path nor at " + f.getAbsolutePath());
            in = new FileInputStream(f);
        }
        try {
            return load(in);
        } finally {
            in.close();
        }
    }

    public static State load(InputStream in) throws IOException {
        Element root;
        try {
            root = Xml.parse(in);
        } catch (Exception e) {
            throw new IOException("standin-data.xml: " + e.getMessage(), e);
        }
        State s = new State();
        s.mainUsername = Xml.attr(root, "main-user");
        s.networkSubscriber = Xml.attr(root, "network-subscriber");
        Element company = Xml.child(root, "company");
        if (company != null) {
            s.companyName = Xml.attr(company, "name");
            s.companyOrgNo = Xml.attr(company, "org-no");
        }
        for (Element r : Xml.children(Xml.child(root, "absenceReasons"), "reason")) {
            AbsenceReason a = new AbsenceReason();
            a.id = Integer.parseInt(Xml.attr(r, "id"));
            a.description = Xml.attr(r, "description");
            a.descriptionEn = Xml.attr(r, "description-en");
            a.defaultDuration = Xml.attr(r, "defaultDuration");
            a.unlimitedDuration = "true".equals(Xml.attr(r, "unlimited"));
            a.defaultDurationRelative = "true".equals(Xml.attr(r, "relative"));
            s.absenceReasons.add(a);
        }
        for (Element ue : Xml.children(Xml.child(root, "users"), "user")) s.loadUser(ue);
        for (Element ee : Xml.children(Xml.child(root, "corporate"), "entry")) s.addCorporate(s.loadEntry(ee, "MOVE_DIRECTORY"), ee);
        for (Element ee : Xml.children(Xml.child(root, "public"), "entry")) s.publicDirectory.add(s.loadEntry(ee, "1881"));
        Comparator<Entry> byName = new Comparator<Entry>() {
            @Override public int compare(Entry a, Entry b) {
                int c = String.CASE_INSENSITIVE_ORDER.compare(nz(a.lastName), nz(b.lastName));
                return c != 0 ? c : String.CASE_INSENSITIVE_ORDER.compare(nz(a.firstName), nz(b.firstName));
            }
        };
        Collections.sort(s.corporate, byName);
        Collections.sort(s.publicDirectory, byName);
        for (Element ge : Xml.children(Xml.child(root, "huntGroups"), "huntGroup")) {
            HuntGroup g = new HuntGroup();
            g.number = Xml.attr(ge, "number");
            g.name = Xml.attr(ge, "name");
            g.queuedCalls = intAttr(ge, "queuedCalls", 0);
            String ops = Xml.attr(ge, "operators");
            if (ops != null) for (String o : ops.split("[,\\s]+")) if (!o.isEmpty()) g.operators.add(o);
            for (Element ae : Xml.children(ge, "agent")) {
                Agent a = new Agent();
                a.number = Xml.attr(ae, "number");
                a.state = Xml.attr(ae, "state") == null ? "LOGGED_OUT" : Xml.attr(ae, "state");
                g.agents.add(a);
            }
            s.huntGroups.add(g);
        }
        return s;
    }

    private void loadUser(Element ue) {
        User u = new User();
        u.username = Xml.attr(ue, "username");
        u.password = Xml.attr(ue, "password");
        u.msisdn = Xml.attr(ue, "msisdn");
        u.subscription = !"false".equals(Xml.attr(ue, "subscription"));
        u.activated = !"false".equals(Xml.attr(ue, "activated"));
        Entry e = loadEntry(ue, "MOVE_DIRECTORY");
        if (e.mobile == null) e.mobile = u.msisdn;
        if (e.number == null) e.number = u.msisdn;
        e.user = u;
        u.entry = e;
        u.firstName = e.firstName;
        u.lastName = e.lastName;
        u.company = e.company;
        u.department = e.department;
        u.title = e.title;
        u.email = e.email;
        Element c = Xml.child(ue, "config");
        if (c != null) {
            u.primaryNumber = Xml.attr(c, "primaryNumber");
            u.voiceMail = Xml.attr(c, "voiceMail") == null ? null : Boolean.valueOf(Xml.attr(c, "voiceMail"));
            u.roamingClickToCall = Xml.attr(c, "roamingClickToCall") == null ? null : Boolean.valueOf(Xml.attr(c, "roamingClickToCall"));
            u.oneNumberMode = Xml.attr(c, "oneNumberMode");
            u.huntGroupNumber = Xml.attr(c, "huntGroupNumber");
            u.selectedANumber = Xml.attr(c, "selectedANumber");
            u.reasonId = intAttr(c, "reasonId", -1);
            if (Xml.attr(c, "awayMinutes") != null) u.toDate = startMillis + 60000L * intAttr(c, "awayMinutes", 0);
            for (Element x : Xml.children(c, "oneNumberNumber")) u.oneNumberNumbers.add(x.getTextContent().trim());
            for (Element x : Xml.children(c, "altANumber")) u.altANumbers.add(x.getTextContent().trim());
            for (Element x : Xml.children(c, "switchBoard")) u.switchBoardNumbers.add(new String[] {Xml.attr(x, "number"), Xml.attr(x, "name")});
            Element f = Xml.child(c, "callForwarding");
            if (f != null) {
                u.switchBoardNumber = Xml.attr(f, "switchBoardNumber");
                u.busy = fwd(Xml.child(f, "busy"));
                u.noreply = fwd(Xml.child(f, "noreply"));
                u.presenceForwarding = fwd(Xml.child(f, "presence"));
            }
            Element p = Xml.child(c, "profile");
            if (p != null) {
                u.aboutMe = Xml.attr(p, "aboutMe");
                u.freeTextStatus = Xml.attr(p, "freeTextStatus");
                if ("generated".equals(Xml.attr(p, "picture"))) {
                    u.picture = Png.avatar(u.username, 256);
                    u.pictureVersion = 1;
                }
            }
        }
        for (Element ce : Xml.children(Xml.child(ue, "callLog"), "call")) {
            Call call = new Call();
            call.ts = startMillis - 60000L * intAttr(ce, "minutesAgo", 0);
            call.type = Xml.attr(ce, "type");
            call.number = Xml.attr(ce, "number") == null ? "" : Xml.attr(ce, "number");
            Element lc = Xml.child(ce, "later-contact");
            if (lc != null) {
                LaterContact l = new LaterContact();
                l.result = Xml.attr(lc, "result");
                l.mode = Xml.attr(lc, "mode");
                l.number = Xml.attr(lc, "number");
                l.name = Xml.attr(lc, "name");
                l.company = Xml.attr(lc, "company");
                l.time = lc.hasAttribute("minutesAfter") ? call.ts + 60000L * intAttr(lc, "minutesAfter", 0) : 0;
                call.laterContact = l;
            }
            u.callLog.add(call);
        }
        users.put(u.username, u);
        addCorporate(e, ue);
    }

    private Entry loadEntry(Element x, String source) {
        Entry e = new Entry();
        e.id = Xml.attr(x, "id");
        e.source = source;
        e.firstName = Xml.attr(x, "first-name");
        e.lastName = Xml.attr(x, "last-name");
        e.number = Xml.attr(x, "number");
        e.mobile = Xml.attr(x, "mobile-number");
        e.company = Xml.attr(x, "company") != null ? Xml.attr(x, "company") : ("MOVE_DIRECTORY".equals(source) ? companyName : null);
        e.orgNo = Xml.attr(x, "org-no") != null ? Xml.attr(x, "org-no") : ("MOVE_DIRECTORY".equals(source) ? companyOrgNo : null);
        e.department = Xml.attr(x, "department");
        e.title = Xml.attr(x, "title");
        e.email = Xml.attr(x, "email");
        e.street = Xml.attr(x, "street-address");
        e.postalCode = Xml.attr(x, "postal-code");
        e.city = Xml.attr(x, "city");
        e.image = "true".equals(Xml.attr(x, "image"));
        if (Xml.attr(x, "northing") != null) e.northing = Double.valueOf(Xml.attr(x, "northing"));
        if (Xml.attr(x, "easting") != null) e.easting = Double.valueOf(Xml.attr(x, "easting"));
        for (Element f : Xml.children(x, "field")) e.customFields.add(new String[] {Xml.attr(f, "label"), Xml.attr(f, "value")});
        return e;
    }

    private void addCorporate(Entry e, Element x) {
        if (e.id == null) e.id = "c" + (corporate.size() + 1);
        Presence p = new Presence();
        if (Xml.attr(x, "avail") != null) p.avail = Xml.attr(x, "avail");
        if (Xml.attr(x, "network") != null) p.network = Xml.attr(x, "network");
        if ("true".equals(Xml.attr(x, "dnd"))) p.presence = "DO_NOT_DISTURB";
        p.reasonId = intAttr(x, "reasonId", -1);
        if (Xml.attr(x, "awayMinutes") != null) p.toDate = startMillis + 60000L * intAttr(x, "awayMinutes", 0);
        p.freeTextStatus = Xml.attr(x, "freeTextStatus");
        p.aboutMe = Xml.attr(x, "aboutMe");
        e.presence = p;
        if (e.number != null) presence.put(national(e.number), p);
        if (e.mobile != null) presence.put(national(e.mobile), p);
        corporate.add(e);
    }

    private static Fwd fwd(Element x) {
        if (x == null) return null;
        return new Fwd(Xml.attr(x, "mode"), Xml.attr(x, "delay"), Xml.attr(x, "forwardTo"), Xml.attr(x, "forwardToName"));
    }

    private static int intAttr(Element x, String name, int def) {
        String v = Xml.attr(x, name);
        return v == null ? def : Integer.parseInt(v.trim());
    }

    static String nz(String s) { return s == null ? "" : s; }
}
