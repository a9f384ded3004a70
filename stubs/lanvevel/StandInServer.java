/*
 * Stand-in for the authentication server, which is not part of this project and cannot be had
 * here. It keeps users, passwords, groups, info items, fingerprint entries and tickets in memory
 * and answers the client's packets by doing that work, for the requests the client sends and no
 * others. Start: lanvevel.StandInServer <port> <adminID> <adminPassword>.
 */
package lanvevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cryptix.provider.Cryptix;
import cryptix.provider.key.RawKey;
import cryptix.provider.rsa.MD5_RSA_PKCS1Signature;
import cryptix.provider.rsa.RawRSAPrivateKey;
import cryptix.provider.rsa.RawRSAPublicKey;
import dorreto.io.AdvByteArrayInputStream;
import dorreto.security.SSLCipher;
import dorreto.util.DateLib;
import dorreto.util.StdLib;

public final class StandInServer implements Runnable
{
    /**
     * What the stand-in keeps of one user; entries are kept per service ("4/1", "3/x").
     */
    private static final class User
    {
        final Set<String> groups = new LinkedHashSet<String>();
        final Map<List<String>, byte[]> infos = new LinkedHashMap<List<String>, byte[]>();
        final Map<String, Map<String, byte[]>> entries = new HashMap<String, Map<String, byte[]>>();
    }

    /**
     * One decrypted request: the values the reply echoes, the plain text and the reply body.
     */
    private static final class Request
    {
        int type, code, purpose, sequenceNo;
        byte[] padding = new byte[0];
        byte[] plain;
        AdvByteArrayInputStream in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String named;
    }

    private final ServerSocket server;
    private final RawRSAPrivateKey ownKey;
    private final RawRSAPublicKey clientKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> tickets = new HashMap<String, String>();

    public StandInServer( int port, String adminID, String adminPwd ) throws Exception
    {
        Security.addProvider( new Cryptix() );
        KeyPairGenerator gen = KeyPairGenerator.getInstance( "RSA" );
        gen.initialize( 1024 );
        KeyPair pair = gen.generateKeyPair();
        RSAPrivateCrtKey own = (RSAPrivateCrtKey) pair.getPrivate();
        ownKey = new RawRSAPrivateKey( own.getPrivateExponent(), own.getPrimeP(), own.getPrimeQ(),
                own.getCrtCoefficient() );
        writeKeyStore( (RSAPublicKey) pair.getPublic() );

        // The client's public key is SSLCipher's key 1, the pair of the private key it signs with.
        Field ks = SSLCipher.class.getDeclaredField( "ks" );
        ks.setAccessible( true );
        Object store = ks.get( new SSLCipher() );
        Method getKey = store.getClass().getDeclaredMethod( "getKey", int.class );
        getKey.setAccessible( true );
        clientKey = (RawRSAPublicKey) getKey.invoke( store, 1 );

        User admin = new User();
        entries( admin, "4/1" ).put( "PWD", adminPwd.getBytes() );
        users.put( adminID, admin );
        server = new ServerSocket( port, 50, InetAddress.getByName( "127.0.0.1" ) );
    }

    public static void main( String[] args ) throws Exception
    {
        StandInServer s = new StandInServer( Integer.parseInt( args[0] ), args[1], args[2] );
        System.out.println( "stand-in server on 127.0.0.1:" + args[0] + ", ./keystore.dat written" );
        s.run();
    }

    /**
     * Writes ./keystore.dat as SSLCipher's KeyStore reads it, with the one entry "PK".
     */
    private static void writeKeyStore( RSAPublicKey key ) throws IOException
    {
        ByteArrayOutputStream pk = new ByteArrayOutputStream();
        for( BigInteger x : new BigInteger[] { key.getPublicExponent(), key.getModulus() } )
        {
            byte[] b = x.toByteArray();
            int len = ( x.bitLength() + 7 ) / 8;
            pk.write( StdLib.shortToBytes( x.bitLength() ) );
            pk.write( b, b.length - len, len );
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write( StdLib.intToBytes( 1 ) );
        os.write( StdLib.intToBytes( 2 ) );
        os.write( "PK".getBytes() );
        os.write( StdLib.intToBytes( pk.size() ) );
        pk.writeTo( os );
        byte[] d = os.toByteArray();
        for( int i = d.length - 1; i > 0; i-- )
            d[i] ^= d[i - 1];
        Files.write( Paths.get( "keystore.dat" ), d );
    }

    public void run()
    {
        while( !server.isClosed() )
        {
            try
            {
                final Socket socket = server.accept();
                new Thread( new Runnable()
                {
                    public void run()
                    {
                        talk( socket );
                    }
                } ).start();
            }
            catch( IOException e )
            {
            }
        }
    }

    /**
     * Answers packets one after the other until the client closes the connection.
     */
    private void talk( Socket socket )
    {
        try
        {
            DataInputStream in = new DataInputStream( socket.getInputStream() );
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[7];
            while( true )
            {
                in.readFully( head );
                byte[] packet = Arrays.copyOf( head, 7 + StdLib.byteToInt( head, 3 ) );
                in.readFully( packet, 7, packet.length - 7 );
                out.write( answer( packet ) );
                out.flush();
            }
        }
        catch( Exception e )
        {
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch( IOException e )
            {
            }
        }
    }

    private synchronized byte[] answer( byte[] packet ) throws Exception
    {
        Request r = new Request();
        int result;
        try
        {
            open( r, packet );
            result = serve( r );
        }
        catch( XException xe )
        {
            result = xe.getErrorCode();
        }
        catch( Exception e )
        {
            result = 5;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write( DateLib.getDateTimeStr( new Date() ).getBytes() );
        os.write( StdLib.intToBytes( r.sequenceNo ) );
        os.write( r.padding.length );
        os.write( r.padding );
        os.write( r.purpose );
        os.write( StdLib.intToBytes( result ) );
        if( result == 0 )
            r.out.writeTo( os );
        byte[] sealed = seal( os.toByteArray() );

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write( packet, 0, 3 );
        reply.write( StdLib.intToBytes( sealed.length + 1 ) );
        reply.write( 4 );
        reply.write( sealed );
        return reply.toByteArray();
    }

    /**
     * Decrypts a framed packet and reads its check packet and purpose into r.
     */
    private void open( Request r, byte[] packet ) throws Exception
    {
        r.type = StdLib.unsignByte( packet[1] );
        r.code = StdLib.unsignByte( packet[2] );
        try
        {
            r.plain = unseal( Arrays.copyOfRange( packet, 8, packet.length ) );
        }
        catch( Exception e )
        {
            throw new XException( 7 );
        }
        r.in = new AdvByteArrayInputStream( r.plain );
        r.in.readString( XCUnPack_3_X_X.TIMESTAMP_LEN );
        r.sequenceNo = r.in.readInt();
        str( r.in );
        r.padding = new byte[r.in.readUnsignByte()];
        r.in.read( r.padding );
        r.purpose = r.in.readUnsignByte();
        if( packet[0] != XCPack_3_X_X.VERSION || packet[7] != 4 )
            throw new XException( 2 );
    }

    /**
     * The server's side of SSLCipher: the session key under the stand-in's key, the signature
     * made with the client's key.
     */
    private byte[] unseal( byte[] sealed ) throws Exception
    {
        DataInputStream is = new DataInputStream( new ByteArrayInputStream( sealed ) );
        byte[] sign = new byte[is.readShort()];
        is.readFully( sign );
        byte[] key = new byte[is.readShort()];
        is.readFully( key );
        byte[] data = new byte[is.readInt()];
        is.readFully( data );

        xjava.security.Cipher rsa = xjava.security.Cipher.getInstance( "RSA/ECB/PKCS#7", "Cryptix" );
        rsa.initDecrypt( ownKey );
        xjava.security.Cipher des = xjava.security.Cipher.getInstance( "DES-EDE3/CBC/PKCS#7", "Cryptix" );
        des.initDecrypt( new RawKey( "DES-EDE3", rsa.crypt( key ) ) );
        byte[] plain = des.crypt( data );

        Signature check = new MD5_RSA_PKCS1Signature();
        check.initVerify( clientKey );
        check.update( plain );
        if( !check.verify( sign ) )
            throw new XException( 7 );
        return plain;
    }

    private byte[] seal( byte[] plain ) throws Exception
    {
        byte[] key = new byte[24];
        random.nextBytes( key );
        xjava.security.Cipher rsa = xjava.security.Cipher.getInstance( "RSA/ECB/PKCS#7", "Cryptix" );
        rsa.initEncrypt( clientKey );
        byte[] sealedKey = rsa.crypt( key );
        Signature signer = new MD5_RSA_PKCS1Signature();
        signer.initSign( ownKey );
        signer.update( plain );
        byte[] sign = signer.sign();
        xjava.security.Cipher des = xjava.security.Cipher.getInstance( "DES-EDE3/CBC/PKCS#7", "Cryptix" );
        des.initEncrypt( new RawKey( "DES-EDE3", key ) );
        byte[] data = des.crypt( plain );

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream( bo );
        os.writeShort( sign.length );
        os.write( sign );
        os.writeShort( sealedKey.length );
        os.write( sealedKey );
        os.writeInt( data.length );
        os.write( data );
        return bo.toByteArray();
    }

    /**
     * Handles the authentication packet that ends a request as a request of its own, and returns
     * the user it names, or null when there is none.
     */
    private String authen( Request r, boolean required ) throws Exception
    {
        if( r.in.getLeftSize() == 0 )
        {
            if( required )
                throw new XException( 215 );
            return null;
        }
        Request a = new Request();
        open( a, r.in.readBytes( r.in.getLeftSize() ) );
        if( a.purpose != 3 || ( a.type != 3 && a.type != 4 && a.type != 6 ) )
            throw new XException( 8 );
        int result = serve( a );
        if( result != 0 )
            throw new XException( result );
        return a.named;
    }

    private int serve( Request r ) throws Exception
    {
        if( r.type == 1 && r.code == 1 )
        {
            if( r.purpose != 1 )
                return 8;
            strs( r.in );
            authen( r, false );
            return 0;
        }
        if( r.type == 1 && r.code == 2 )
            return serveUsers( r );
        if( r.type == 1 && r.code == 3 )
            return serveGroups( r );
        if( r.type == 2 && r.code == 1 )
            return serveInfos( r );
        if( r.type == 3 || ( r.type == 4 && r.code == 1 ) )
            return serveEntries( r );
        if( r.type == 6 && r.code == 1 )
            return serveTickets( r );
        throw new XException( 2 );
    }

    private int serveUsers( Request r ) throws Exception
    {
        switch( r.purpose )
        {
            case 1:
                List<String> delete = strs( r.in ), add = strs( r.in );
                authen( r, true );
                for( String id : delete )
                {
                    if( users.remove( id ) == null )
                        return 100;
                    tickets.values().removeAll( Arrays.asList( id ) );
                }
                for( String id : add )
                {
                    if( users.containsKey( id ) )
                        return 101;
                    users.put( id, new User() );
                }
                return 0;
            case 5:
                String id = str( r.in );
                authen( r, false );
                return users.containsKey( id ) ? 0 : 100;
            default:
                return 8;
        }
    }

    private int serveGroups( Request r ) throws Exception
    {
        if( r.purpose != 6 && r.purpose != 7 )
            return 8;
        User user = users.get( str( r.in ) );
        if( r.purpose == 6 )
        {
            List<String> delete = strs( r.in ), add = strs( r.in );
            authen( r, true );
            if( user == null )
                return 100;
            for( String group : delete )
                if( !user.groups.remove( group ) )
                    return 100;
            for( String group : add )
                if( !user.groups.add( group ) )
                    return 101;
            return 0;
        }
        authen( r, false );
        if( user == null || user.groups.isEmpty() )
            return 100;
        r.out.write( StdLib.intToBytes( user.groups.size() ) );
        for( String group : user.groups )
            writeStr( r.out, group );
        return 0;
    }

    private int serveInfos( Request r ) throws Exception
    {
        if( r.purpose != 2 && r.purpose != 4 && r.purpose != 8 )
            return 8;
        User user = users.get( str( r.in ) );
        if( r.purpose == 2 )
        {
            List<List<String>> delete = itemKeys( r.in );
            Map<List<String>, byte[]> update = items( r ), add = items( r );
            authen( r, true );
            if( user == null )
                return 100;
            return change( user.infos, delete, update, add );
        }
        List<List<String>> query = itemKeys( r.in );
        authen( r, false );
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        int found = 0;
        for( List<String> key : query )
        {
            byte[] record = user == null ? null : user.infos.get( key );
            if( record != null )
            {
                records.write( record );
                found++;
            }
        }
        if( r.purpose == 8 )
            return found == query.size() ? 0 : 100;
        if( found == 0 )
            return 100;
        r.out.write( StdLib.intToBytes( found ) );
        records.writeTo( r.out );
        return 0;
    }

    private int serveEntries( Request r ) throws Exception
    {
        String service = r.type + "/" + r.code;
        if( r.purpose == 2 )
        {
            User user = users.get( str( r.in ) );
            r.in.readByte();
            List<String> delete = strs( r.in );
            Map<String, byte[]> update = templates( r.in ), add = templates( r.in );
            authen( r, true );
            if( user == null )
                return 100;
            return change( entries( user, service ), delete, update, add );
        }
        if( r.purpose != 3 && r.purpose != 6 )
            return 8;

        List<String[]> conditions = new ArrayList<String[]>();
        for( int i = r.in.readInt(); i > 0; i-- )
            conditions.add( new String[] { str( r.in ), str( r.in ), str( r.in ) } );
        Map<String, byte[]> query = null;
        if( r.purpose == 3 )
        {
            r.in.readByte();
            query = templates( r.in );
        }
        authen( r, false );

        ByteArrayOutputStream records = new ByteArrayOutputStream();
        int found = 0;
        for( Map.Entry<String, User> u : users.entrySet() )
        {
            if( !meets( u.getKey(), u.getValue(), conditions ) )
                continue;
            List<String> hits = new ArrayList<String>();
            for( Map.Entry<String, byte[]> e : entries( u.getValue(), service ).entrySet() )
                if( query == null || matches( e.getKey(), e.getValue(), query ) )
                    hits.add( e.getKey() );
            if( hits.isEmpty() )
                continue;
            if( found++ == 0 )
                r.named = u.getKey();
            writeStr( records, u.getKey() );
            records.write( StdLib.intToBytes( hits.size() ) );
            for( String hit : hits )
                writeStr( records, hit );
        }
        if( found == 0 )
            return query == null ? 100 : 102;
        r.out.write( StdLib.intToBytes( found ) );
        records.writeTo( r.out );
        return 0;
    }

    /**
     * Deletes, updates and adds in that order: 100 for a missing key, 101 for an existing one.
     */
    private static <K> int change( Map<K, byte[]> store, List<K> delete, Map<K, byte[]> update,
                                   Map<K, byte[]> add )
    {
        for( K key : delete )
            if( store.remove( key ) == null )
                return 100;
        for( Map.Entry<K, byte[]> e : update.entrySet() )
            if( store.replace( e.getKey(), e.getValue() ) == null )
                return 100;
        for( Map.Entry<K, byte[]> e : add.entrySet() )
            if( store.putIfAbsent( e.getKey(), e.getValue() ) != null )
                return 101;
        return 0;
    }

    /**
     * A user meets a condition when each of its fields is empty or fits; no aliases are kept.
     */
    private static boolean meets( String id, User user, List<String[]> conditions )
    {
        for( String[] c : conditions )
            if( ( c[0].isEmpty() || c[0].equals( id ) ) && ( c[1].isEmpty() || user.groups.contains( c[1] ) )
                    && c[2].isEmpty() )
                return true;
        return false;
    }

    private static boolean matches( String authenInfo, byte[] template, Map<String, byte[]> query )
    {
        for( Map.Entry<String, byte[]> q : query.entrySet() )
            if( ( q.getKey().isEmpty() || q.getKey().equals( authenInfo ) ) && Arrays.equals( q.getValue(), template ) )
                return true;
        return false;
    }

    private int serveTickets( Request r ) throws Exception
    {
        switch( r.purpose )
        {
            case 1:
                r.in.readByte();
                r.in.readInt();
                r.in.readInt();
                String owner = authen( r, true );
                String ticket = UUID.randomUUID().toString();
                tickets.put( ticket, owner );
                writeStr( r.out, owner );
                writeStr( r.out, ticket );
                return 0;
            case 3:
                String id = str( r.in );
                authen( r, false );
                r.named = tickets.get( id );
                return r.named == null ? 102 : 0;
            default:
                return 8;
        }
    }

    private static Map<String, byte[]> entries( User user, String service )
    {
        Map<String, byte[]> mine = user.entries.get( service );
        if( mine == null )
            user.entries.put( service, mine = new LinkedHashMap<String, byte[]>() );
        return mine;
    }

    private static String str( AdvByteArrayInputStream in ) throws IOException
    {
        return in.readString( in.readUnsignByte() );
    }

    private static List<String> strs( AdvByteArrayInputStream in ) throws IOException
    {
        List<String> list = new ArrayList<String>();
        for( int i = in.readInt(); i > 0; i-- )
            list.add( str( in ) );
        return list;
    }

    private static void writeStr( ByteArrayOutputStream os, String s ) throws IOException
    {
        os.write( s.getBytes().length );
        os.write( s.getBytes() );
    }

    /**
     * Info keys: main key and sub key.
     */
    private static List<List<String>> itemKeys( AdvByteArrayInputStream in ) throws IOException
    {
        List<List<String>> list = new ArrayList<List<String>>();
        for( int i = in.readInt(); i > 0; i-- )
            list.add( Arrays.asList( str( in ), str( in ) ) );
        return list;
    }

    /**
     * Info items, each kept as the bytes of its record, which is also the layout a query answers.
     */
    private static Map<List<String>, byte[]> items( Request r ) throws IOException
    {
        Map<List<String>, byte[]> map = new LinkedHashMap<List<String>, byte[]>();
        for( int i = r.in.readInt(); i > 0; i-- )
        {
            int start = r.in.getPos();
            List<String> key = Arrays.asList( str( r.in ), str( r.in ) );
            r.in.readBytes( r.in.readInt() );
            r.in.readByte();
            map.put( key, Arrays.copyOfRange( r.plain, start, r.in.getPos() ) );
        }
        return map;
    }

    /**
     * Entries: authenInfo and template.
     */
    private static Map<String, byte[]> templates( AdvByteArrayInputStream in ) throws IOException
    {
        Map<String, byte[]> map = new LinkedHashMap<String, byte[]>();
        for( int i = in.readInt(); i > 0; i-- )
            map.put( str( in ), in.readBytes( in.readInt() ) );
        return map;
    }
}
