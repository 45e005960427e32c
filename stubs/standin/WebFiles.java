/*
 * A stand-in for the program's picture and download hosts, for tests and tries; not part of the MIDlet. Served on the
 * WebServer (serveOn) by the Host header:
 *   api.icq.net         GET /expressions/get?f=native&type=buddyIcon&t=<uin>: the UIN's photo (UiActions.startPhotoDownload);
 *   obraz.foto.mail.ru  GET /<domain>/<user>/_mrimavatar, _mrimavatarsmall or _mrimavatar180: the photo of the
 *                       Mail.ru address user@<domain>.*, 90, 45 or 180 pixels square;
 *   download.icq.com    GET /j2me/en/latest_ver.txt: "<version> <link>" for the update check (UiActions.runUpdateCheck),
 *                       the version the run gives (field version).
 * The photos are PNG, read from an image file or drawn (a square in a colour of the name, with its first letter);
 * who has none gets 404.
 */
package standin;

import com.sun.net.httpserver.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import javax.imageio.ImageIO;

public class WebFiles {
    /** The photos by UIN, or by "<domain>/<user>" for a Mail.ru address. */
    final Map<String, BufferedImage> photos = new Hashtable<String, BufferedImage>();
    /** The newest version of the program that the update check learns, e.g. "1.0.1". */
    public volatile String version;

    public WebFiles(String version) { this.version = version; }

    public void serveOn(WebServer web) {
        web.serve("api.icq.net", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                photo(x, WebServer.form(x.getRequestURI().getRawQuery()).get("t"), 0);
            }
        });
        web.serve("obraz.foto.mail.ru", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                String[] path = x.getRequestURI().getPath().split("/"); // "", domain, user, size
                int size = path.length != 4 ? -1 : path[3].equals("_mrimavatar") ? 90
                        : path[3].equals("_mrimavatarsmall") ? 45 : path[3].equals("_mrimavatar180") ? 180 : -1;
                if (size < 0) WebServer.reply(x, 404, "text/plain", new byte[0]);
                else photo(x, path[1] + "/" + path[2], size);
            }
        });
        web.serve("download.icq.com", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                if (!x.getRequestURI().getPath().equals("/j2me/en/latest_ver.txt")) {
                    WebServer.reply(x, 404, "text/plain", new byte[0]);
                    return;
                }
                String file = version + " http://download.icq.com/j2me/en/" + version + "/messenger.jad\r\n";
                WebServer.reply(x, 200, "text/plain", file.getBytes("US-ASCII"));
            }
        });
    }

    /** Gives a UIN or a Mail.ru address the picture of the image file, or a drawn one when file is null. */
    public void addPhoto(String who, String file) throws IOException {
        BufferedImage image = file != null ? ImageIO.read(new File(file)) : null;
        if (image == null) {
            image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(who.hashCode() | 0x404040));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
            g.drawString(who.substring(0, 1).toUpperCase(), 18, 47);
            g.dispose();
        }
        int at = (who = who.toLowerCase()).indexOf('@');
        photos.put(at < 0 ? who : who.substring(at + 1).split("\\.")[0] + "/" + who.substring(0, at), image);
    }

    /** The photo of key as PNG, scaled to size pixels square (0 = as it is), or 404. */
    void photo(HttpExchange x, String key, int size) throws IOException {
        BufferedImage image = key == null ? null : photos.get(key.toLowerCase());
        if (image == null) {
            WebServer.reply(x, 404, "text/plain", new byte[0]);
            return;
        }
        if (size > 0) {
            BufferedImage scaled = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scaled.createGraphics();
            g.drawImage(image, 0, 0, size, size, null);
            g.dispose();
            image = scaled;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        WebServer.reply(x, 200, "image/png", png.toByteArray());
    }
}
