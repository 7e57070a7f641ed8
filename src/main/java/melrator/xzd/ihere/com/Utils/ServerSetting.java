package melrator.xzd.ihere.com.Utils;

/**
 * The one place that reads the system property xzd.server (e.g. http://127.0.0.1:8080): when it is
 * set, apply() puts its scheme, host and port in place of those of a fixed address the code names;
 * unset, the address stands.
 */
public class ServerSetting {

    public static String apply(String url) {
        String server = System.getProperty("xzd.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < pathStart) {
                pathStart = i;
            }
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
