package com.valnefen.mysasymobile.testing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

/**
 * Plain http for tests and host runs with what the app's request code takes from Android's
 * HttpURLConnection, which Robolectric leaves to the JDK's:
 * - {@code getErrorStream()} sends the request and gives the body of an error status (the JDK's
 *   gives null until the response was read, so every api/method class would end in its catch);
 * - {@code getContent()} is the response stream whatever the type (GetAdBanner casts it; the JDK
 *   makes an image object of a PNG);
 * - repeated slashes in the path are merged, as the real servers do ("/app/v1/..." appended to a
 *   base ending in "/" in GetMeasurements), because the JDK's HttpServer refuses a "//" target.
 * Everything else goes to the JDK's own connection.
 */
final class AndroidHttp extends HttpURLConnection {
    /**
     * Each Robolectric sandbox may load its own copy of this class, so this flag can be false
     * while a factory is already set. The catch below handles that case.
     */
    private static boolean installed;

    private final HttpURLConnection connection;

    private AndroidHttp(URL url, HttpURLConnection connection) {
        super(url);
        this.connection = connection;
    }

    /** Once per JVM: URL takes one handler factory, shared by every Robolectric sandbox. */
    static synchronized void install() {
        if (installed) {
            return;
        }
        installed = true;
        try {
            // made before the factory is set, so it carries the JDK's own http handler
            URL jdkHttp = new URL("http://127.0.0.1/");
            // For protocols other than http the factory returns null, so URL keeps its default
            // handlers.
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // For example "/base//app/v1/x" becomes "/base/app/v1/x". The query is kept as
                    // it was.
                    String path = url.getPath().replaceAll("/{2,}", "/");
                    String query = url.getQuery() == null ? "" : "?" + url.getQuery();
                    // The spec's protocol matches jdkHttp's, so the target takes the JDK handler
                    // and does not come back through this factory.
                    URL target = new URL(jdkHttp, "http://" + url.getAuthority() + path + query);
                    // The wrapper keeps the URL as the app built it. Only the target's path is
                    // merged.
                    return new AndroidHttp(url, (HttpURLConnection) target.openConnection());
                }

                @Override
                protected int getDefaultPort() {
                    // An http URL without a port uses 80.
                    return 80;
                }
            } : null);
        } catch (MalformedURLException e) {
            // This is reached only if the fixed literal above were malformed.
            throw new IllegalStateException(e);
        } catch (Error alreadySet) {
            // set by another sandbox of this JVM, or by someone else: then say so
            try {
                // The class is compared by name, because another sandbox's copy of AndroidHttp is
                // a different Class. A match means nothing needs saying.
                String type = new URL("http://127.0.0.1/").openConnection().getClass().getName();
                if (!type.equals(AndroidHttp.class.getName())) {
                    System.err.println("AndroidHttp not installed: URL handlers already come from " + type);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public InputStream getErrorStream() {
        try {
            // Asking for the status sends the request. Below 400 this gives null, as there is no
            // error body.
            return connection.getResponseCode() >= 400 ? connection.getErrorStream() : null;
        } catch (IOException e) {
            // A failed exchange also gives null, the same as having no error body.
            return null;
        }
    }

    @Override
    public Object getContent() throws IOException {
        // This is the raw stream whatever the content type.
        return connection.getInputStream();
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
        // The inherited `connected` flag is set so HttpURLConnection's own checks see the
        // connection open.
        connected = true;
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return connection.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        connection.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        connection.setReadTimeout(timeout);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return connection.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return connection.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }
}
