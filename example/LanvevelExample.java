/*
 * Runs one sequence of calls against the host and port given as the first two arguments, using the
 * admin ID and password given as the last two: it connects, adds a user, registers a password for
 * it, verifies that password, obtains a ticket with it, then uses that ticket to store an info
 * item and to set a group, and reads both back. Every facade shares the one XSocketAgent through
 * its xAgent field. Each step prints the code its call returns, and the ticket read after
 * getTicketByPwd is the credential the later info and group calls pass.
 */
import lanvevel.XGroup;
import lanvevel.XInfo;
import lanvevel.XPwdAuthen;
import lanvevel.XPwdRegister;
import lanvevel.XSocketAgent;
import lanvevel.XTicketAuthen;
import lanvevel.XUser;

/**
 * Example: a new user, its password, a ticket, an info item and a group, through the public API.
 * Arguments: host, port, admin ID, admin password.
 */
public class LanvevelExample
{
    public static void main( String[] args ) throws Exception
    {
        // The remainder binds tighter than the concatenation, so a clock ending in 12345 gives the
        // ID "user12345" and the password "pwd-user12345".
        String user = "user" + System.currentTimeMillis() % 100000, pwd = "pwd-" + user;

        XSocketAgent agent = new XSocketAgent();
        agent.hostName = args[0];
        agent.port = Integer.parseInt( args[1] );
        System.out.println( "connect: " + agent.connect() );

        XUser users = new XUser();
        users.xAgent = agent;
        System.out.println( "add user " + user + ": " + users.addUserByPwd( user, args[2], args[3] ) );

        XPwdRegister register = new XPwdRegister();
        register.xAgent = agent;
        System.out.println( "register password: " + register.registerByPwd( user, pwd, args[2], args[3] ) );

        XPwdAuthen authen = new XPwdAuthen();
        authen.xAgent = agent;
        // String concatenation is evaluated left to right, so verify runs before getUserInResult
        // reads what it left behind.
        System.out.println( "verify: " + authen.verify( user, pwd ) + ", user " + authen.getUserInResult() );

        XTicketAuthen tickets = new XTicketAuthen();
        tickets.xAgent = agent;
        System.out.println( "ticket: " + tickets.getTicketByPwd( 0, 0, 0, user, pwd ) );
        // getTicketInResult has to follow getTicketByPwd, which fills it; the ticket is kept for
        // the info and group calls below.
        String ticket = tickets.getTicketInResult();
        System.out.println( "  " + ticket );

        XInfo info = new XInfo();
        info.xAgent = agent;
        System.out.println( "add info: " + info.addInfoByTicket( user, "profile", "email", user + "@example.org", 0, ticket ) );
        // As with verify, getInfo returns only a code, and getInfoInResult then gives the value
        // that call found.
        System.out.println( "get info: " + info.getInfo( user, "profile", "email" ) + ", " + info.getInfoInResult() );

        XGroup groups = new XGroup();
        groups.xAgent = agent;
        System.out.println( "set group: " + groups.setUserGroupByTicket( user, "staff", ticket ) );
        System.out.println( "groups: " + groups.enumUserGroup( user ) + ", " + groups.enumUserGroupInResult() );

        agent.disconnect();
    }
}
