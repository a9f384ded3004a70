/*
 * Drives every client facade over a real socket against StandInServer, which is started once on a
 * free local port, and checks the codes and result readers. All facades share one static agent,
 * and the server keeps its state for the whole run, so each test works on IDs of its own: fixed
 * names such as j4, or newUser's counter. newUser and adminTicket build their fixtures through the
 * same API and assert on the way, so a fault there fails the test that called them. The assertions
 * rely on these codes: 0 for success, 100 for a missing item, 101 for an existing one, 102 for a
 * rejected credential or failed match, 8 for a reply of another kind, 215 when no agent or
 * credential is available, and 46 for an over-long string.
 */
package lanvevel;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import dorreto.security.Cipher;
import dorreto.util.Base64X;
import dorreto.util.DateLib;

/**
 * Every job of the library, driven as a caller drives it, against the stand-in server.
 */
public class JobsTest {
    /**
     * The server seeds this one user with this password; most admin calls below authenticate as
     * it.
     */
    private static final String ADMIN = "admin", ADMIN_PWD = "admin-secret";
    private static int port;
    private static XSocketAgent agent;
    /**
     * Numbers the users newUser makes; it is static so that IDs stay distinct across all tests
     * sharing the server.
     */
    private static int serial;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Binding port 0 lets the system choose a free port; the probe is closed so that the
        // server can bind the same number.
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        Thread server = new Thread(new StandInServer(port, ADMIN, ADMIN_PWD));
        // As a daemon thread, the accept loop does not keep the JVM alive after the tests.
        server.setDaemon(true);
        server.start();
        agent = newAgent(false);
        // The product ID set here is what the agent info test expects to find after the timestamp.
        agent.productID = "lanvevel-test";
    }

    /**
     * persistent decides whether the agent keeps one socket across calls; the last two tests
     * depend on it.
     */
    private static XSocketAgent newAgent(boolean persistent) {
        XSocketAgent a = new XSocketAgent();
        a.hostName = "127.0.0.1";
        a.port = port;
        a.persistent = persistent;
        return a;
    }

    /**
     * Sets the shared agent and returns the same facade, so a call can be chained in one
     * expression.
     */
    private static <T extends XBase> T facade(T f) {
        f.xAgent = agent;
        return f;
    }

    /** A new user with the password "pwd-" + its ID. */
    private static String newUser() {
        // Pre-increment gives user1, user2 and so on, in the order of calls across all tests.
        String id = "user" + (++serial);
        assertEquals(0, facade(new XUser()).addUserByPwd(id, ADMIN, ADMIN_PWD));
        assertEquals(0, facade(new XPwdRegister()).registerByPwd(id, "pwd-" + id, ADMIN, ADMIN_PWD));
        return id;
    }

    /**
     * Fetches a new admin ticket on each call; the three zero arguments are passed through as
     * given.
     */
    private static String adminTicket() {
        XTicketAuthen t = new XTicketAuthen();
        t.xAgent = agent;
        assertEquals(0, t.getTicketByPwd(0, 0, 0, ADMIN, ADMIN_PWD));
        return t.getTicketInResult();
    }

    private static XPwdAuthen pwdAuthen() {
        XPwdAuthen p = new XPwdAuthen();
        p.xAgent = agent;
        return p;
    }

    @Test
    public void j1ConnectKeepsTheServerClock() throws Exception {
        // After connect, gotTime is set and the agent's timestamp is within 5 seconds of local
        // time.
        assertEquals(0, agent.connect());
        assertTrue(agent.gotTime);
        long offset = DateLib.dateOffset(DateLib.strToDateTime(agent.getTimeStamp()), new Date());
        assertTrue(Math.abs(offset) < 5000);
        agent.disconnect();
        assertFalse(agent.gotTime);
        // After disconnect has cleared gotTime, a facade call works without an explicit connect
        // and sets gotTime again.
        assertEquals(0, facade(new XUser()).isUserExisted(ADMIN));
        assertTrue(agent.gotTime);
        XSocketAgent accented = newAgent(false);
        // A product ID with a non-ASCII character must still connect.
        accented.productID = "lanvevel-\u00e9";
        assertEquals(0, accented.connect());
    }

    @Test
    public void j2ExecutesAPacketMadeElsewhereAndReadsTheReply() {
        XTicketAuthen t = new XTicketAuthen();
        t.xAgent = agent;
        // verifyExport only builds a packet string; executePacket sends it and returns its code,
        // and getCodeByResult reads the same code back from the reply the agent kept.
        assertEquals(0, agent.executePacket(t.verifyExport(adminTicket())));
        assertEquals(0, agent.getCodeByResult(agent.getResultPacket()));
        assertEquals(102, agent.executePacket(t.verifyExport("no-such-ticket")));
        assertEquals(102, agent.getCodeByResult(agent.getResultPacket()));
        // A non-ASCII ticket is refused in the same way as an unknown ASCII one.
        assertEquals(102, agent.executePacket(t.verifyExport("no-such-ticket-\u00e9")));
    }

    @Test
    public void j3AgentInfoIsTheTimestampAndProductId() throws Exception {
        // The agent info is Base64X text of a type 3 Cipher: 14 timestamp characters followed by
        // the product ID.
        byte[] plain = new Cipher(3).decrypt(Base64X.decode(agent.getAgentInfo()));
        String info = new String(plain);
        assertEquals("lanvevel-test", info.substring(14));
        long offset = DateLib.dateOffset(DateLib.strToDateTime(info.substring(0, 14)), new Date());
        assertTrue(Math.abs(offset) < 5000);
    }

    @Test
    public void j4UsersAreAddedFoundAndDeleted() {
        XUser u = facade(new XUser());
        assertEquals(100, u.isUserExisted("j4"));
        assertEquals(0, u.addUserByPwd("j4", ADMIN, ADMIN_PWD));
        assertEquals(0, u.isUserExistedByTicket("j4", adminTicket()));
        // Adding an existing user gives 101, and deleting a missing one gives 100.
        assertEquals(101, u.addUserByPwd("j4", ADMIN, ADMIN_PWD));
        assertEquals(0, u.deleteUserByPwd("j4", ADMIN, ADMIN_PWD));
        assertEquals(100, u.isUserExisted("j4"));
        assertEquals(100, u.deleteUserByPwd("j4", ADMIN, ADMIN_PWD));
        assertEquals(0, u.addUserByPwd("j4-\u00e9", ADMIN, ADMIN_PWD));
        assertEquals(0, u.isUserExisted("j4-\u00e9"));
        // A prefix of an existing ID does not match, so lookup is by the whole ID.
        assertEquals(100, u.isUserExisted("j4-"));
        // An ID of 200 copies of é is refused with 46.
        assertEquals(46, u.addUserByPwd(new String(new char[200]).replace('\0', '\u00e9'), ADMIN, ADMIN_PWD));
    }

    @Test
    public void j5PasswordsAreRegisteredUpdatedAndRevoked() {
        String id = newUser();
        XPwdRegister reg = facade(new XPwdRegister());
        // Registering a second password gives 101; updateByPwd is the way to change it.
        assertEquals(101, reg.registerByPwd(id, "other", ADMIN, ADMIN_PWD));
        assertEquals(0, reg.updateByPwd(id, "changed", ADMIN, ADMIN_PWD));
        // Once the password is updated, the old one is refused with 102.
        assertEquals(102, pwdAuthen().verify(id, "pwd-" + id));
        assertEquals(0, pwdAuthen().verify(id, "changed"));
        assertEquals(0, reg.revokeByPwd(id, ADMIN, ADMIN_PWD));
        assertEquals(102, pwdAuthen().verify(id, "changed"));
        // Revoking twice gives 100 the second time.
        assertEquals(100, reg.revokeByPwd(id, ADMIN, ADMIN_PWD));
    }

    @Test
    public void j6VerifyNamesTheUser() {
        String id = newUser();
        XPwdAuthen p = pwdAuthen();
        assertEquals(0, p.verify(id, "pwd-" + id));
        assertEquals(id, p.getUserInResult());
        // A facade with no agent can still read the user from a reply the agent kept, because
        // getUserByResult only parses the packet string.
        XPwdAuthen reader = new XPwdAuthen();
        assertEquals(0, reader.getUserByResult(agent.getResultPacket()));
        assertEquals(id, reader.getUserInResult());
        // Text that is not a reply gives 8 and resets the user to an empty string, not null.
        assertEquals(8, p.getUserByResult("not a reply"));
        assertEquals("", p.getUserInResult());

        String accented = "j6-\u00e9";
        assertEquals(0, facade(new XUser()).addUserByPwd(accented, ADMIN, ADMIN_PWD));
        assertEquals(0, facade(new XPwdRegister()).registerByPwd(accented, "pwd", ADMIN, ADMIN_PWD));
        // A non-ASCII ID comes back unchanged from verify.
        assertEquals(0, p.verify(accented, "pwd"));
        assertEquals(accented, p.getUserInResult());
    }

    @Test
    public void j7TellsWhetherAPasswordIsRegistered() {
        String id = newUser();
        XPwdInfo info = facade(new XPwdInfo());
        assertEquals(0, info.isPwdRegisterred(id));
        assertEquals(0, facade(new XPwdRegister()).revokeByPwd(id, ADMIN, ADMIN_PWD));
        // Once the password is revoked, the check answers 100.
        assertEquals(100, info.isPwdRegisterredByPwd(id, ADMIN, ADMIN_PWD));
    }

    @Test
    public void j8TicketsAuthenticateOtherCalls() {
        XTicketAuthen t = new XTicketAuthen();
        t.xAgent = agent;
        // With default admin credentials set, getTicketByPwd with an empty ID and password uses
        // the defaults.
        t.setDefaultAuthenPwd(ADMIN, ADMIN_PWD);
        // new String() is empty but is not the same object as the literal "", so this passes only
        // if emptiness is checked by value.
        assertEquals(0, t.getTicketByPwd(1, 60, 30, new String(), ""));
        String ticket = t.getTicketInResult();
        assertTrue(ticket.length() > 0);
        XTicketAuthen reader = new XTicketAuthen();
        assertEquals(0, reader.getTicketByResult(agent.getResultPacket()));
        assertEquals(ticket, reader.getTicketInResult());
        // Text that is not a reply gives 8 and resets the ticket to an empty string.
        assertEquals(8, reader.getTicketByResult("not a reply"));
        assertEquals("", reader.getTicketInResult());

        XUser u = facade(new XUser());
        assertEquals(0, u.addUserByTicket("j8a", ticket));
        // addUserByPacket takes the authentication packet that verifyExport builds instead of a
        // ticket.
        assertEquals(0, u.addUserByPacket("j8b", t.verifyExport(ticket)));
        assertEquals(0, u.isUserExisted("j8b"));
        assertEquals(102, u.addUserByTicket("j8c", "no-such-ticket"));
        // A ticket can be exchanged for a new one by passing its verify packet, and the new ticket
        // differs from the old.
        assertEquals(0, t.getTicketByPacket(0, 0, 0, t.verifyExport(ticket)));
        assertNotEquals(ticket, t.getTicketInResult());
    }

    @Test
    public void j9GroupsAreSetListedAndDeleted() {
        String id = newUser();
        XGroup g = facade(new XGroup());
        // A user with no groups answers 100.
        assertEquals(100, g.enumUserGroup(id));
        assertEquals(0, g.setUserGroupByPwd(id, "g1", ADMIN, ADMIN_PWD));
        assertEquals(0, g.setUserGroupByTicket(id, "g2", adminTicket()));
        assertEquals(101, g.setUserGroupByPwd(id, "g2", ADMIN, ADMIN_PWD));
        assertEquals(0, g.enumUserGroup(id));
        // Groups are listed joined by ';' in the order they were added.
        assertEquals("g1;g2", g.enumUserGroupInResult());
        assertEquals(0, g.deleteUserGroupByPwd(id, "g1", ADMIN, ADMIN_PWD));
        // Deleting the same group twice gives 100 the second time.
        assertEquals(100, g.deleteUserGroupByPwd(id, "g1", ADMIN, ADMIN_PWD));
        assertEquals(0, g.enumUserGroupByPwd(id, ADMIN, ADMIN_PWD));
        XGroup reader = new XGroup();
        // A reader with no agent parses the list from the reply kept after enumUserGroupByPwd.
        assertEquals(0, reader.enumUserGroupByResult(agent.getResultPacket()));
        assertEquals("g2", reader.enumUserGroupInResult());
        assertEquals(0, g.setUserGroupByPwd(id, "gr\u00fcn", ADMIN, ADMIN_PWD));
        assertEquals(0, g.enumUserGroup(id));
        assertEquals("g2;gr\u00fcn", g.enumUserGroupInResult());
        // A null group name gives 5, and a name of 256 characters gives 46.
        assertEquals(5, g.setUserGroupByPwd(id, null, ADMIN, ADMIN_PWD));
        assertEquals(46, g.setUserGroupByPwd(id, new String(new char[256]).replace('\0', 'g'), ADMIN, ADMIN_PWD));
    }

    @Test
    public void j10InfoAndBlobsAreStoredAndReadBack() {
        String id = newUser();
        XInfo info = facade(new XInfo());
        assertEquals(0, info.addInfoByPwd(id, "profile", "name", "Alice", 1, ADMIN, ADMIN_PWD));
        // Adding an existing key gives 101; updateInfoByPwd replaces the value.
        assertEquals(101, info.addInfoByPwd(id, "profile", "name", "Bob", 1, ADMIN, ADMIN_PWD));
        assertEquals(0, info.updateInfoByPwd(id, "profile", "name", "Alice B", 2, ADMIN, ADMIN_PWD));
        assertEquals(0, info.getInfo(id, "profile", "name"));
        assertEquals("Alice B", info.getInfoInResult());

        // The blob holds zero and high bytes, so getBlobInResult must return exactly these bytes.
        byte[] blob = { 0, 1, (byte) 0x80, (byte) 0xff, 0x7f, 0 };
        assertEquals(0, info.addBlobByTicket(id, "profile", "photo", blob, 0, adminTicket()));
        assertEquals(0, info.getInfoByPwd(id, "profile", "photo", ADMIN, ADMIN_PWD));
        assertArrayEquals(blob, info.getBlobInResult());
        XInfo reader = new XInfo();
        assertEquals(0, reader.getInfoByResult(agent.getResultPacket()));
        assertArrayEquals(blob, reader.getBlobInResult());
        // Text that is not a reply gives 8 and resets the blob to null.
        assertEquals(8, reader.getInfoByResult("not a reply"));
        assertNull(reader.getBlobInResult());

        assertEquals(0, info.isInfoExisted(id, "profile", "photo"));
        assertEquals(0, info.deleteInfoByPwd(id, "profile", "photo", ADMIN, ADMIN_PWD));
        assertEquals(100, info.isInfoExisted(id, "profile", "photo"));
        // After deletion, update and get both answer 100, and getInfoInResult is reset to an empty
        // string.
        assertEquals(100, info.updateInfoByPwd(id, "profile", "photo", "x", 0, ADMIN, ADMIN_PWD));
        assertEquals(100, info.getInfo(id, "profile", "photo"));
        assertEquals("", info.getInfoInResult());

        assertEquals(0, info.addInfoByPwd(id, "profil-\u00e9", "pr\u00e9nom", "Zo\u00eb", 0, ADMIN, ADMIN_PWD));
        assertEquals(0, info.getInfo(id, "profil-\u00e9", "pr\u00e9nom"));
        assertEquals("Zo\u00eb", info.getInfoInResult());
        // An empty value is stored and read back as an empty string, not as missing.
        assertEquals(0, info.addInfoByPwd(id, "profile", "empty", "", 0, ADMIN, ADMIN_PWD));
        assertEquals(0, info.getInfo(id, "profile", "empty"));
        assertEquals("", info.getInfoInResult());
    }

    @Test
    public void j11FingerprintEntriesAreListedAndMatched() throws Exception {
        String id = newUser();
        byte[] left = { 1, 2, 3, 4 }, right = { 5, 6, 7, 8 };
        // The enrolment packet is built by hand: XData_3_A_X lists new entries by name with
        // template bytes, and XCPack_3_A_X.getPacket wraps them with the agent's packet type, its
        // check packet and an admin verify packet, then executePacket sends the Base64X text.
        XData_3_A_X data = new XData_3_A_X();
        data.addNew("left-index", left);
        data.addNew("right-index", right);
        byte[] enrol = XCPack_3_A_X.getPacket(3, 2, agent.packetType, 2, agent.getCheckPacket(), id, data,
                pwdAuthen().getVerifyPacket(ADMIN, ADMIN_PWD));
        assertEquals(0, agent.executePacket(Base64X.encode(enrol)));

        XFPInfo fp = facade(new XFPInfo());
        // deviceType 2 finds the entries enrolled above, while 9 finds none and answers 100.
        fp.deviceType = 2;
        assertEquals(0, fp.getEnrolledFingers(id));
        // Entry names are concatenated with no separator, in the order they were enrolled.
        assertEquals("left-indexright-index", fp.getEnrolledFingersInResult());
        XFPInfo reader = new XFPInfo();
        assertEquals(0, reader.getEnrolledFingersByResult(agent.getResultPacket()));
        assertEquals("left-indexright-index", reader.getEnrolledFingersInResult());
        assertEquals(8, reader.getEnrolledFingersByResult("not a reply"));
        assertEquals("", reader.getEnrolledFingersInResult());

        XFPAuthen match = new XFPAuthen();
        // The probe gives no user ID or entry name, only the right-hand template, so the match
        // names the user that template belongs to.
        byte[] probe = XCPack_3_A_X.getAuthenTemplate(3, 2, agent.packetType, 3, agent.getCheckPacket(), "", "", "",
                "", right, null);
        assertEquals(0, agent.executePacket(Base64X.encode(probe)));
        assertEquals(0, match.getUserByResult(agent.getResultPacket()));
        assertEquals(id, match.getUserInResult());
        assertEquals(8, match.getUserByResult("not a reply"));
        assertEquals("", match.getUserInResult());

        // With the ID and the name "left-index" given but the right-hand template supplied, the
        // match fails with 102.
        byte[] miss = XCPack_3_A_X.getAuthenTemplate(3, 2, agent.packetType, 3, agent.getCheckPacket(), id, "", "",
                "left-index", right, null);
        assertEquals(102, agent.executePacket(Base64X.encode(miss)));
        fp.deviceType = 9;
        assertEquals(100, fp.getEnrolledFingers(id));

        // One packet can add and delete; afterwards the list is right-index followed by the new
        // entry.
        XData_3_A_X thumb = new XData_3_A_X();
        thumb.addNew("pouce-\u00e9", left);
        thumb.addDelete("left-index");
        enrol = XCPack_3_A_X.getPacket(3, 2, agent.packetType, 2, agent.getCheckPacket(), id, thumb,
                pwdAuthen().getVerifyPacket(ADMIN, ADMIN_PWD));
        assertEquals(0, agent.executePacket(Base64X.encode(enrol)));
        fp.deviceType = 2;
        assertEquals(0, fp.getEnrolledFingers(id));
        assertEquals("right-indexpouce-\u00e9", fp.getEnrolledFingersInResult());
    }

    @Test
    public void j12DefaultsStandInForAnEmptyIdOrTicket() {
        XUser u = facade(new XUser());
        // With empty credentials and no defaults set, the call gives 215; once setDefaultAuthenPwd
        // is called, the same call succeeds.
        assertEquals(215, u.addUserByPwd("j12a", "", ""));
        u.setDefaultAuthenPwd(ADMIN, ADMIN_PWD);
        assertEquals(0, u.addUserByPwd("j12a", "", ""));
        // The same holds for an empty ticket until setDefaultAuthenTicket supplies one.
        assertEquals(215, u.addUserByTicket("j12b", ""));
        u.setDefaultAuthenTicket(adminTicket());
        assertEquals(0, u.addUserByTicket("j12b", ""));
        assertEquals(0, u.isUserExisted("j12b"));
    }

    @Test
    public void errorPaths() throws Exception {
        // no agent
        assertEquals(215, new XUser().addUserByPwd("x", ADMIN, ADMIN_PWD));
        // A facade whose xAgent was never set answers 215, and verifyExport gives an empty string.
        assertEquals(215, new XPwdAuthen().verify(ADMIN, ADMIN_PWD));
        assertEquals(215, new XInfo().getInfo(ADMIN, "a", "b"));
        assertEquals("", new XTicketAuthen().verifyExport("t"));
        // a wrong password
        assertEquals(102, pwdAuthen().verify(ADMIN, "wrong"));
        assertEquals(102, facade(new XUser()).addUserByPwd("x", ADMIN, "wrong"));
        // an unknown user
        assertEquals(100, facade(new XUser()).isUserExisted("nobody"));
        assertEquals(100, facade(new XGroup()).setUserGroupByPwd("nobody", "g", ADMIN, ADMIN_PWD));
        assertEquals(100, facade(new XInfo()).addInfoByPwd("nobody", "a", "b", "c", 0, ADMIN, ADMIN_PWD));
        // a reply of another service
        assertEquals(0, facade(new XUser()).isUserExisted(ADMIN));
        // The reply to a user query is passed to the readers of other services, and each answers
        // 8.
        String userReply = agent.getResultPacket();
        assertEquals(8, new XGroup().enumUserGroupByResult(userReply));
        assertEquals(8, new XInfo().getInfoByResult(userReply));
        assertEquals(8, new XTicketAuthen().getTicketByResult(userReply));
        assertEquals(8, new XPwdAuthen().getUserByResult(userReply));
        assertEquals(0, pwdAuthen().verify(ADMIN, ADMIN_PWD));
        // A password-verify reply is also of the wrong kind for XFPAuthen.
        assertEquals(8, new XFPAuthen().getUserByResult(agent.getResultPacket()));
        // no device type
        assertEquals(2, facade(new XFPInfo()).getEnrolledFingers(ADMIN));
        // an empty host name made at run time
        XSocketAgent noHost = newAgent(false);
        // new String() makes sure the empty host name is not the literal "", and connect still
        // answers 215.
        noHost.hostName = new String();
        assertEquals(215, noHost.connect());
    }

    @Test
    public void persistentAgentServesSeveralCallsOnOneSocket() throws Exception {
        XSocketAgent p = newAgent(true);
        assertEquals(0, p.connect());
        // Reflection reads XSocketChannel's private socket field from the agent's chl, to check
        // that one Socket object serves both calls.
        Field socket = XSocketChannel.class.getDeclaredField("socket");
        socket.setAccessible(true);
        Object first = socket.get(p.chl);
        XUser u = new XUser();
        u.xAgent = p;
        assertEquals(0, u.isUserExisted(ADMIN));
        // A call that answers 100 still leaves the same socket open.
        assertEquals(100, u.isUserExisted("nobody"));
        assertNotNull(first);
        assertSame(first, socket.get(p.chl));
        p.disconnect();
    }

    @Test
    public void persistentAgentConnectsAgainAfterACall() {
        XSocketAgent p = newAgent(true);
        XUser u = new XUser();
        u.xAgent = p;
        assertEquals(0, p.connect());
        assertEquals(0, u.isUserExisted(ADMIN));
        // Calling connect again on a persistent agent after a call succeeds, and the next call
        // still works.
        assertEquals(0, p.connect());
        assertEquals(0, u.isUserExisted(ADMIN));
    }
}
