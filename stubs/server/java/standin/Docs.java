/*
 * Stand-in for the telephony backend, used by tests: renders the response documents from State,
 * with the element names, nesting and enum texts the app's transport/T*Parser classes read
 * (configuration, SearchResponse, callLog, ContactPresences, ...). Repeated items are repeated
 * sibling elements without a wrapper, except callLog's <entries>/<presences> wrappers.
 * Start: java -cp <classes> standin.StandInServer [port]   (see StandInServer)
 */
package standin;

import standin.State.AbsenceReason;
import standin.State.Agent;
import standin.State.Call;
import standin.State.Entry;
import standin.State.Fwd;
import standin.State.HuntGroup;
import standin.State.Presence;
import standin.State.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Docs {
    private Docs() { }

    // ---------------------------------------------------------------- configuration

    /** GET/POST rest/phase2/configuration/all-settings: everything the app stores as its configuration. */
    static Xml allSettings(State s, User u, boolean english) {
        Xml x = new Xml().open("configuration");
        selfPart(x, u);
        for (String[] sb : u.switchBoardNumbers) {
            x.open("switchBoardNumbers").leaf("number", sb[0]).leaf("name", sb[1]).close("switchBoardNumbers");
        }
        for (AbsenceReason r : s.absenceReasons) {
            x.open("absenceReasons").leaf("id", r.id)
                    .leaf("description", english && r.descriptionEn != null ? r.descriptionEn : r.description)
                    .leaf("unlimitedDuration", r.unlimitedDuration)
                    .leaf("defaultDuration", r.defaultDuration)
                    .leaf("defaultDurationRelative", r.defaultDurationRelative)
                    .close("absenceReasons");
        }
        forwarding(x, u);
        for (HuntGroup g : s.operableQueues(u)) queue(x, s, g, u, false);
        x.leaf("voiceMail", u.voiceMail).leaf("primaryNumber", u.primaryNumber).leaf("roamingClickToCall", u.roamingClickToCall);
        profile(x, s, u);
        return x.close("configuration");
    }

    /** GET rest/phase2/configuration/self-status (also the answer to the status POSTs). */
    static Xml selfStatus(State s, User u) {
        Xml x = new Xml().open("configuration");
        selfPart(x, u);
        forwarding(x, u);
        for (HuntGroup g : s.ownQueues(u)) queue(x, s, g, u, false);
        profile(x, s, u);
        return x.close("configuration");
    }

    /** A configuration holding only hunt groups (with or without their agents). */
    static Xml queues(State s, User u, List<HuntGroup> groups, boolean withAgents) {
        Xml x = new Xml().open("configuration");
        for (HuntGroup g : groups) queue(x, s, g, u, withAgents);
        return x.close("configuration");
    }

    /** A configuration holding only the user profile. */
    static Xml profileOnly(State s, User u) {
        Xml x = new Xml().open("configuration");
        profile(x, s, u);
        return x.close("configuration");
    }

    private static void selfPart(Xml x, User u) {
        for (String n : u.oneNumberNumbers) x.leaf("oneNumberNumbers", n);
        x.leaf("oneNumberMode", u.oneNumberMode);
        x.leaf("huntGroupNumber", u.huntGroupNumber);
        for (String n : u.altANumbers) x.leaf("altANumbers", n);
        if (!u.altANumbers.isEmpty() || u.selectedANumber != null) {
            x.leafKeepEmpty("selectedANumber", u.selectedANumber == null ? "" : u.selectedANumber); // "" = display number off
        }
        x.open("presenceStatus").leaf("reasonId", u.reasonId).leaf("toDate", u.reasonId == -1 ? null : u.toDate).close("presenceStatus");
    }

    private static void forwarding(Xml x, User u) {
        if (u.switchBoardNumber == null && u.busy == null && u.noreply == null && u.presenceForwarding == null) return;
        x.open("callForwarding").leaf("switchBoardNumber", u.switchBoardNumber);
        fwd(x, "busy", u.busy);
        fwd(x, "noreply", u.noreply);
        fwd(x, "presence", u.presenceForwarding);
        x.close("callForwarding");
    }

    private static void fwd(Xml x, String name, Fwd f) {
        if (f == null) return;
        x.open(name).leaf("mode", f.mode == null || f.mode.isEmpty() ? "DISABLED" : f.mode) // <mode> always: the app switches on it
                .leaf("delay", f.delay).leaf("forwardTo", f.forwardTo).leaf("forwardToName", f.forwardToName).close(name);
    }

    private static void queue(Xml x, State s, HuntGroup g, User u, boolean withAgents) {
        Agent own = u == null ? null : State.agent(g, u.msisdn);
        int active = 0;
        for (Agent a : g.agents) if ("LOGGED_IN".equals(a.state)) active++;
        x.open("huntGroups").leaf("number", g.number).leaf("name", g.name)
                .leaf("state", own != null ? own.state : "LOGGED_OUT")
                .leaf("activeAgents", active).leaf("queuedCalls", g.queuedCalls).leaf("totalAgents", g.agents.size());
        if (withAgents) {
            for (Agent a : g.agents) {
                Entry e = s.corporateEntry(a.number);
                x.open("agents").leaf("number", a.number).leaf("state", a.state)
                        .leaf("first-name", e == null ? null : e.firstName).leaf("last-name", e == null ? null : e.lastName)
                        .close("agents");
            }
        }
        x.close("huntGroups");
    }

    private static void profile(Xml x, State s, User u) {
        x.open("userProfile").leaf("freeTextStatus", u.freeTextStatus).leaf("aboutMe", u.aboutMe)
                .leaf("profilePictureUrl", imageUrl(s, u.entry)).close("userProfile");
    }

    // ---------------------------------------------------------------- directory

    /** The picture URL the server hands out for an entry, or null when it has none. */
    static String imageUrl(State s, Entry e) {
        if (e == null) return null;
        if (e.user != null) {
            return e.user.picture == null ? null : s.baseUrl + "/img/user/" + e.user.username + "?v=" + e.user.pictureVersion;
        }
        return e.image ? s.baseUrl + "/img/entry/" + e.id : null;
    }

    static Xml searchResponse(State s, List<Entry> all, int start, int pageSize) {
        Xml x = new Xml().open("SearchResponse").leaf("Status", "OK");
        int from = Math.max(0, Math.min(start, all.size()));
        int to = Math.max(from, Math.min(all.size(), from + Math.max(0, pageSize)));
        x.open("PageStatus").leaf("StartIndex", from).leaf("PageSize", pageSize)
                .leaf("ReturnedCount", to - from).leaf("TotalCount", all.size()).close("PageStatus");
        for (Entry e : all.subList(from, to)) numberEntry(x, s, e);
        return x.close("SearchResponse");
    }

    private static void numberEntry(Xml x, State s, Entry e) {
        boolean corporate = "MOVE_DIRECTORY".equals(e.source);
        Presence p = corporate ? s.presenceFor(e.number != null ? e.number : e.mobile) : null;
        x.open("NumberEntry").leaf("id", e.id).leaf("number", e.number).leaf("mobile-number", e.mobile)
                .leaf("em", e.email).leaf("company-name", e.company).leaf("jd", e.title).leaf("d", e.department)
                .leaf("last-name", e.lastName).leaf("first-name", e.firstName)
                .leaf("street-address", e.street).leaf("postal-code", e.postalCode).leaf("city", e.city)
                .leaf("org-no", e.orgNo);
        if (p != null) x.leaf("presence", p.presence).leaf("network-state", p.network).leaf("avail-status", p.avail);
        x.leaf("map-northing", e.northing).leaf("map-easting", e.easting).leaf("source", e.source)
                .leaf("imageUrl", imageUrl(s, e));
        if (p != null) x.leaf("aboutMe", p.aboutMe).leaf("freeTextStatus", p.freeTextStatus);
        customFields(x, e);
        x.close("NumberEntry");
    }

    private static void customFields(Xml x, Entry e) {
        for (String[] f : e.customFields) x.open("CustomField").leaf("label", f[0]).leaf("value", f[1]).close("CustomField");
    }

    /** True when every whitespace-separated word of the query is found in the entry. */
    static boolean matches(Entry e, String query) {
        String hay = (State.join(e.firstName, e.lastName) + " " + State.nz(e.department) + " " + State.nz(e.title) + " "
                + State.nz(e.email) + " " + State.nz(e.company) + " " + State.nz(e.street) + " " + State.nz(e.postalCode)
                + " " + State.nz(e.city)).toLowerCase(java.util.Locale.ROOT);
        for (String[] f : e.customFields) hay += " " + State.nz(f[1]).toLowerCase(java.util.Locale.ROOT);
        String q = query.trim().toLowerCase(java.util.Locale.ROOT);
        if (q.matches("\\+?[0-9][0-9 ()-]*")) q = q.replaceAll("[ ()-]", ""); // one number, written in groups
        for (String word : q.split("\\s+")) {
            if (word.isEmpty()) continue;
            boolean numeric = word.matches("\\+?[0-9]+");
            if (numeric) {
                String n = State.national(word);
                if (!State.national(e.number).contains(n) && !State.national(e.mobile).contains(n)) return false;
            } else if (!hay.contains(word)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- call log and presence

    /** The subscriber part of a number: a queue call "10"+queue(4)+number gives the number. */
    static String caller(String number) {
        if (number != null && number.matches("10[0-9]{7,}")) return number.substring(6);
        return number;
    }

    /** The full "+47…" form of an 8-digit number (the app keys presence by it). */
    static String full(String number) {
        String n = State.national(number);
        return n.length() == 8 ? "+47" + n : number;
    }

    static Xml callLog(State s, User u) {
        List<Call> calls = new ArrayList<Call>(u.callLog);
        Collections.sort(calls, new Comparator<Call>() {
            @Override public int compare(Call a, Call b) { return Long.compare(b.ts, a.ts); }
        });
        Xml x = new Xml().open("callLog").open("entries");
        Set<String> keys = new LinkedHashSet<String>();
        for (Call c : calls) {
            String caller = caller(c.number);
            Entry e = s.corporateEntry(caller);
            if (e == null) e = s.publicEntry(caller);
            x.open("entry").leaf("ts", c.ts).leaf("number", c.number).leaf("type", c.type);
            if (e != null) {
                boolean corporate = "MOVE_DIRECTORY".equals(e.source);
                Presence p = corporate ? s.presenceFor(caller) : null;
                if (corporate) keys.add(full(caller));
                x.leaf("last-name", e.lastName).leaf("first-name", e.firstName).leaf("em", e.email)
                        .leaf("street-address", e.street).leaf("postal-code", e.postalCode).leaf("city", e.city)
                        .leaf("d", e.department).leaf("latitude", e.northing).leaf("longitude", e.easting)
                        .leaf("source", e.source).leaf("imageUrl", imageUrl(s, e));
                if (p != null) x.leaf("aboutMe", p.aboutMe).leaf("freeTextStatus", p.freeTextStatus);
                customFields(x, e);
            }
            if (c.laterContact != null) {
                State.LaterContact l = c.laterContact;
                x.open("later-contact").leaf("result", l.result).leaf("mode", l.mode).leaf("number", l.number)
                        .leaf("name", l.name).leaf("company", l.company).leaf("time", l.time > 0 ? l.time : null)
                        .close("later-contact");
            }
            x.close("entry");
        }
        x.close("entries").open("presences");
        for (String key : keys) {
            Presence p = s.presenceFor(key);
            x.open("presence").leaf("key", key).leaf("absence-reason-id", p.reasonId).leaf("to-date", p.toDate)
                    .leaf("avail-status", p.avail).close("presence");
        }
        return x.close("presences").close("callLog");
    }

    /** POST rest/presence: one contactPresence per corporate number, phonenumber exactly as sent. */
    static Xml contactPresences(State s, List<String> numbers) {
        Xml x = new Xml().open("ContactPresences");
        for (String n : numbers) {
            Presence p = s.presenceFor(n);
            if (p == null) continue;
            x.open("contactPresence").leaf("phonenumber", n).leaf("availStatus", p.avail).leaf("networkState", p.network)
                    .leaf("presence", p.presence).leaf("absenceReasonId", p.reasonId).leaf("toDate", p.toDate)
                    .leaf("freeTextStatus", p.freeTextStatus).leaf("aboutMe", p.aboutMe)
                    .leaf("imageUrl", imageUrl(s, s.corporateEntry(n))).close("contactPresence");
        }
        return x.close("ContactPresences");
    }

    // ---------------------------------------------------------------- small roots

    static Xml registration(String status, String message, String token) {
        return new Xml().open("RegistrationResponse").leaf("Status", status).leaf("Message", message)
                .leaf("SecurityToken", token).close("RegistrationResponse");
    }

    static Xml error(String code, String message) {
        return new Xml().open("error").leaf("code", code).leaf("message", message).close("error");
    }
}
