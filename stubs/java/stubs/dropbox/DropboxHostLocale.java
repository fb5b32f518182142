/*
 * Not Dropbox's code, and not part of the Dropbox SDK: a small adapter written for this project that points the
 * real SDK (dropbox-core-sdk 2.1.2) at a local stand-in for Dropbox's API server (stubs/dropbox, DropboxServer).
 * The SDK always builds "https://" + host + "/2/..." URLs (java.net.URI with the host alone, so a ":port" can't
 * be put in DbxHost); the client gets the bare host name in DbxHost, and this requestor turns
 * "https://127.0.0.1/" into "http://127.0.0.1:PORT/" for that one host only and passes every call on to the
 * SDK's own requestor (OkHttp3Requestor). It is used only when the system property "dropbox.host" is set
 * (e.g. -Ddropbox.host=127.0.0.1:8765); with no setting the app's client talks to Dropbox as written.
 */
package stubs.dropbox;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

public final class DropboxHostLocale {

    /** System property: host:port of the local stand-in server, e.g. "127.0.0.1:8765". */
    public static final String PROPRIETA_HOST = "dropbox.host";

    private DropboxHostLocale() {
    }

    /** The host:port set in "dropbox.host", or null when the app should talk to Dropbox. */
    public static String host() {
        String host = System.getProperty(PROPRIETA_HOST);
        if (host == null || host.trim().length() == 0) {
            return null;
        }
        return host.trim();
    }

    /**
     * With "dropbox.host" set: a client for that host (api, content and web hosts alike), over plain HTTP through
     * pConfig's own requestor, with the same token. Without it: pClient unchanged.
     */
    public static DbxClientV2 client(DbxRequestConfig pConfig, String pAccessToken, DbxClientV2 pClient) {
        String host = host();
        if (host == null) {
            return pClient;
        }
        int duePunti = host.lastIndexOf(':');
        String nome = duePunti > 0 ? host.substring(0, duePunti) : host;
        DbxRequestConfig config = pConfig.copy()
                .withHttpRequestor(new RequestorHttp(pConfig.getHttpRequestor(), nome, host))
                .build();
        return new DbxClientV2(config, pAccessToken, new DbxHost(nome, nome, nome, nome));
    }

    /** Passes each call to the wrapped requestor, with "https://name/" turned into "http://name:port/" for one host. */
    static final class RequestorHttp extends HttpRequestor {

        private final HttpRequestor requestor;
        private final String prefissoHttps;
        private final String prefissoHttp;

        RequestorHttp(HttpRequestor requestor, String nome, String hostConPorta) {
            this.requestor = requestor;
            this.prefissoHttps = "https://" + nome + "/";
            this.prefissoHttp = "http://" + hostConPorta + "/";
        }

        String url(String url) {
            if (url.startsWith(prefissoHttps)) {
                return prefissoHttp + url.substring(prefissoHttps.length());
            }
            return url;
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return requestor.doGet(url(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPost(url(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPut(url(url), headers);
        }
    }
}
