/*
 * Installs, once per JVM, a URL stream handler factory for http and https that wraps each JDK
 * connection in a Connection, which delays any streaming mode until a body is actually written.
 * install() checks and sets a system property while holding the System properties lock, so
 * repeated calls return early and never reach URL's one-factory rule. createURLStreamHandler
 * returns a handler that resolves each request URL against a context URL made before the factory
 * existed, so the inner connection comes from the JDK's own handler rather than from this factory
 * again. Connection records the requested mode, applies it only in getOutputStream, and forwards
 * every other call unchanged.
 */
package org.brirelia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * The host's part for HTTP: under Robolectric, URL connections are the JDK's, which differ from
 * Android's in one way the served Facebook SDK 3.23.1 trips over. It sets chunked streaming mode
 * on every connection, also on a GET that writes no body: Android's HttpURLConnection then sends
 * the GET, the JDK's asks for the body and fails ("cannot write to a URLConnection if
 * doOutput=false"). These connections wrap the JDK's and apply a streaming mode when a body is
 * written, as Android's do; everything else goes to the JDK's connection unchanged.
 */
final class DeviceUrlConnections implements URLStreamHandlerFactory {

    /** Set while the factory is installed: URL takes one factory per JVM, across test sandboxes. */
    private static final String INSTALLED_KEY = "brirelia.device.url.connections";

    /**
     * One context per protocol: a request URL is only ever resolved against the context of its own
     * scheme, so the handler it borrows always matches the URL.
     */
    private final URL httpContext;
    private final URL httpsContext;

    /**
     * The only checked failure comes from the URL constructor on these fixed literals; install()
     * turns it into an IllegalStateException.
     */
    private DeviceUrlConnections() throws MalformedURLException {
        // made before the factory is installed, so they hold the JDK's own handlers, which URLs
        // resolved against them use
        httpContext = new URL("http://localhost/");
        httpsContext = new URL("https://localhost/");
    }

    /**
     * Idempotent per JVM: the marker is read and written under the same monitor, so two threads
     * cannot both call setURLStreamHandlerFactory, which throws an Error on a second call.
     */
    static void install() {
        synchronized (System.getProperties()) {
            // A system property is JVM-wide, like the factory itself, so the check still holds
            // when another test sandbox loads this class again.
            if (System.getProperty(INSTALLED_KEY) != null) {
                return;
            }
            try {
                URL.setURLStreamHandlerFactory(new DeviceUrlConnections());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            // Set only after setURLStreamHandlerFactory returns, so a failed install leaves the
            // marker unset.
            System.setProperty(INSTALLED_KEY, "true");
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // Any other protocol, such as file or jar, gets null, and URL then falls back to its
        // built-in handler.
        final URL context = "http".equals(protocol) ? httpContext : "https".equals(protocol) ? httpsContext : null;
        if (context == null) {
            return null;
        }
        return new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // toExternalForm() is absolute, so resolving it against the context changes
                // nothing in the address and only borrows the context's JDK handler. The cast
                // holds because both contexts are http or https. Each call opens a fresh JDK
                // connection.
                return new Connection(url, (HttpURLConnection) new URL(context, url.toExternalForm()).openConnection());
            }
        };
    }

    /** An HTTP(S) connection of the JDK whose streaming mode waits for a body. */
    private static final class Connection extends HttpsURLConnection {
        /**
         * The JDK connection that does the real I/O; all request and response state lives here,
         * not in the wrapper.
         */
        private final HttpURLConnection jdk;
        /**
         * -1 means that no mode was asked for. getOutputStream checks fixedLength first, so if
         * both are set, fixed length wins: chunked 0 followed by fixed 12 sends a 12-byte
         * fixed-length body.
         */
        private int chunkLength = -1;
        private long fixedLength = -1;

        Connection(URL url, HttpURLConnection jdk) {
            // super(url) keeps url on the wrapper for the message in https(); every other piece of
            // state is held by jdk.
            super(url);
            this.jdk = jdk;
        }

        /**
         * The class extends HttpsURLConnection for both schemes, so the TLS-only methods below
         * throw IllegalStateException on a plain http URL instead of answering.
         */
        private HttpsURLConnection https() {
            if (!(jdk instanceof HttpsURLConnection)) {
                throw new IllegalStateException("not an HTTPS connection: " + url);
            }
            return (HttpsURLConnection) jdk;
        }

        /**
         * Only recorded: a request that never calls getOutputStream, such as a bodiless GET, goes
         * out with no streaming mode set on the JDK connection.
         */
        @Override public void setChunkedStreamingMode(int chunkLength) {
            this.chunkLength = chunkLength;
        }

        @Override public void setFixedLengthStreamingMode(int contentLength) {
            this.fixedLength = contentLength;
        }

        @Override public void setFixedLengthStreamingMode(long contentLength) {
            this.fixedLength = contentLength;
        }

        /**
         * The only point where a recorded mode reaches the JDK connection, just before its stream
         * opens; the JDK accepts a streaming mode only before it connects. If neither mode was
         * set, the JDK's default handling of the body applies.
         */
        @Override public OutputStream getOutputStream() throws IOException {
            if (fixedLength >= 0) {
                jdk.setFixedLengthStreamingMode(fixedLength);
            } else if (chunkLength >= 0) {
                jdk.setChunkedStreamingMode(chunkLength);
            }
            return jdk.getOutputStream();
        }

        /**
         * From here on, every call goes straight to jdk, so connecting, headers, response codes,
         * timeouts and redirects behave exactly as in the JDK.
         */
        @Override public void connect() throws IOException { jdk.connect(); }
        @Override public void disconnect() { jdk.disconnect(); }
        @Override public boolean usingProxy() { return jdk.usingProxy(); }
        @Override public InputStream getInputStream() throws IOException { return jdk.getInputStream(); }
        @Override public InputStream getErrorStream() { return jdk.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return jdk.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return jdk.getResponseMessage(); }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { jdk.setRequestMethod(method); }
        @Override public String getRequestMethod() { return jdk.getRequestMethod(); }
        @Override public void setInstanceFollowRedirects(boolean follow) { jdk.setInstanceFollowRedirects(follow); }
        @Override public boolean getInstanceFollowRedirects() { return jdk.getInstanceFollowRedirects(); }
        @Override public void setRequestProperty(String key, String value) { jdk.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { jdk.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return jdk.getRequestProperty(key); }
        @Override public Map<String, List<String>> getRequestProperties() { return jdk.getRequestProperties(); }
        @Override public void setDoInput(boolean doInput) { jdk.setDoInput(doInput); }
        @Override public boolean getDoInput() { return jdk.getDoInput(); }
        @Override public void setDoOutput(boolean doOutput) { jdk.setDoOutput(doOutput); }
        @Override public boolean getDoOutput() { return jdk.getDoOutput(); }
        @Override public void setUseCaches(boolean useCaches) { jdk.setUseCaches(useCaches); }
        @Override public boolean getUseCaches() { return jdk.getUseCaches(); }
        @Override public void setAllowUserInteraction(boolean allow) { jdk.setAllowUserInteraction(allow); }
        @Override public boolean getAllowUserInteraction() { return jdk.getAllowUserInteraction(); }
        @Override public void setIfModifiedSince(long since) { jdk.setIfModifiedSince(since); }
        @Override public long getIfModifiedSince() { return jdk.getIfModifiedSince(); }
        @Override public void setConnectTimeout(int timeout) { jdk.setConnectTimeout(timeout); }
        @Override public int getConnectTimeout() { return jdk.getConnectTimeout(); }
        @Override public void setReadTimeout(int timeout) { jdk.setReadTimeout(timeout); }
        @Override public int getReadTimeout() { return jdk.getReadTimeout(); }
        @Override public URL getURL() { return jdk.getURL(); }
        @Override public String getHeaderField(String name) { return jdk.getHeaderField(name); }
        @Override public String getHeaderField(int n) { return jdk.getHeaderField(n); }
        @Override public String getHeaderFieldKey(int n) { return jdk.getHeaderFieldKey(n); }
        @Override public Map<String, List<String>> getHeaderFields() { return jdk.getHeaderFields(); }
        @Override public int getHeaderFieldInt(String name, int fallback) { return jdk.getHeaderFieldInt(name, fallback); }
        @Override public long getHeaderFieldLong(String name, long fallback) { return jdk.getHeaderFieldLong(name, fallback); }
        @Override public long getHeaderFieldDate(String name, long fallback) { return jdk.getHeaderFieldDate(name, fallback); }
        @Override public int getContentLength() { return jdk.getContentLength(); }
        @Override public long getContentLengthLong() { return jdk.getContentLengthLong(); }
        @Override public String getContentType() { return jdk.getContentType(); }
        @Override public String getContentEncoding() { return jdk.getContentEncoding(); }
        @Override public long getExpiration() { return jdk.getExpiration(); }
        @Override public long getDate() { return jdk.getDate(); }
        @Override public long getLastModified() { return jdk.getLastModified(); }
        @Override public Object getContent() throws IOException { return jdk.getContent(); }
        @SuppressWarnings("rawtypes")
        @Override public Object getContent(Class[] classes) throws IOException { return jdk.getContent(classes); }
        @Override public Permission getPermission() throws IOException { return jdk.getPermission(); }
        /**
         * Delegated as well, so log output shows the JDK connection.
         */
        @Override public String toString() { return jdk.toString(); }

        /**
         * TLS details are available only when jdk is an HTTPS connection; these calls throw
         * through https() otherwise.
         */
        @Override public String getCipherSuite() { return https().getCipherSuite(); }
        @Override public Certificate[] getLocalCertificates() { return https().getLocalCertificates(); }
        @Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return https().getServerCertificates(); }
        @Override public Principal getPeerPrincipal() throws SSLPeerUnverifiedException { return https().getPeerPrincipal(); }
        @Override public Principal getLocalPrincipal() { return https().getLocalPrincipal(); }
        @Override public void setHostnameVerifier(HostnameVerifier verifier) { https().setHostnameVerifier(verifier); }
        @Override public HostnameVerifier getHostnameVerifier() { return https().getHostnameVerifier(); }
        @Override public void setSSLSocketFactory(SSLSocketFactory factory) { https().setSSLSocketFactory(factory); }
        @Override public SSLSocketFactory getSSLSocketFactory() { return https().getSSLSocketFactory(); }
    }
}
