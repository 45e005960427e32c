/*
 * Starts every stand-in a run of the program needs, each with a few users who have each other as contacts, and keeps
 * them running; not part of the MIDlet. The MRIM stand-in (balancer 2042, main server 2041), the ICQ OSCAR login
 * (5190) and BOS (5191) stand-in with its web login (WimServer) and sign-up by phone (SmsRegServer, which prints the
 * code of each SMS here), and the HTTP stand-in on ports 80 and 443 with the web services registered on it. The
 * program finds them through the run's hosts file (pom.xml, exec@run); the stand-ins need it too, and the HTTPS key
 * the build made (see the README). Ports below 1024 need root.
 */
package standin;

public class StartAll {
    public static void main(String[] args) throws Exception {
        MrimServer mrim = new MrimServer(2042, 2041);
        mrim.addUser("user@mail.ru", "pw", "User");
        mrim.addUser("friend@mail.ru", "pw", "Friend");
        mrim.addContact("user@mail.ru", "friend@mail.ru", "Friend", mrim.addGroup("user@mail.ru", "Friends"));
        mrim.addContact("friend@mail.ru", "user@mail.ru", "User", mrim.addGroup("friend@mail.ru", "Friends"));
        mrim.addUser("guest@mail.ru", "pw", "Guest"); // a third one in user's list, to invite into a conference
        mrim.addContact("user@mail.ru", "guest@mail.ru", "Guest", 0);
        mrim.start();

        OscarServer oscar = new OscarServer(5190, 5191);
        oscar.addUser("10001", "pw", "User", "user@icq.com");
        oscar.addUser("10002", "pw", "Friend", "friend@icq.com");
        oscar.addBuddy("10001", "Friends", "10002", "Friend");
        oscar.addBuddy("10002", "Friends", "10001", "User");
        oscar.start();

        WebServer web = new WebServer(80);
        web.https(443);
        WimServer wim = new WimServer(oscar, web, 5190);
        wim.start();
        new SmsRegServer(oscar, wim, web); // prints the code of each SMS
        WebFiles files = new WebFiles(System.getProperty("latest.version", "1.0.0"));
        files.serveOn(web);
        files.addPhoto("friend@mail.ru", null);
        files.addPhoto("10002", null);
        new ErrorLogService(web);
        new UploadService(web);
        WebMail mail = new WebMail(mrim);
        web.serve("mx.token.mail.ru", mail);
        mail.deliver("user@mail.ru", WebMail.INBOX, "friend@mail.ru", "Welcome", "A letter with a file.", "hello.txt", "Hello!");
        web.start();

        System.out.println("MRIM: user@mail.ru, friend@mail.ru (password pw) on " + mrim.getBalancerPort()
                + "; ICQ: 10001 or user@icq.com, 10002 or friend@icq.com (pw) on " + oscar.getLoginPort()
                + ", web login on 443 and api.icq.net:5190; HTTP on " + web.getPort());
        Thread.currentThread().join();
    }
}
