/*
 * Holds a host name and port pair. toString renders both, e.g. HostInfo{host='a', port=80}.
 */
package app.core;

public class HostInfo {
    public final String host;
    public final int port;

    public HostInfo(String str, int i) {
        this.host = str;
        this.port = i;
    }

    public String getHost() {
        return this.host;
    }

    public String toString() {
        return "HostInfo{host='" + this.host + "', port=" + this.port + '}';
    }
}
