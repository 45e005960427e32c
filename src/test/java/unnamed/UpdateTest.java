package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.WebFiles;

/** Job 32: the update check (About, left soft key) against the version file of the stand-in standin.WebFiles. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateTest {
    static WebFiles files = new WebFiles("1.0.0"); // the program's own version (/cfg 1252)

    @BeforeClass
    public static void start() throws Exception {
        files.serveOn(Phone.web());
        Phone.start();
        Phone.waitKind(198);
    }

    static void check() throws InterruptedException {
        Phone.menu("About", 9);
        Phone.leftSoft();
    }

    @Test
    public void a_sameVersionIsUpToDate() throws Exception {
        check();
        assertTrue(Phone.texts().toString(), Phone.waitFor(new Phone.Cond() {
            public boolean ok() { return Phone.find("No new version found.") >= 0; }
        }));
        Phone.rightSoft();
    }

    /** A newer version offers its link; Download hands it to the browser (without the file's line end) and ends. */
    @Test
    public void b_newerVersionOffersTheLink() throws Exception {
        files.version = "1.0.1";
        check();
        Phone.waitKind(59);
        assertTrue(Phone.texts().toString(), Phone.find("1.0.1") >= 0);
        Phone.leftSoft();
        assertTrue("no browser request " + Phone.messages, Phone.waitFor(new Phone.Cond() {
            public boolean ok() {
                return Phone.messages.toString().endsWith("http://download.icq.com/j2me/en/1.0.1/messenger.jad]");
            }
        }));
        assertTrue("the program did not end", ((Boolean) Phone.get(Action.class, "destroyRequested")).booleanValue());
    }
}
