/*
 * Stand-in for android.net.http.AndroidHttpClient, which today's Android no longer ships: it hands on to
 * Apache httpclient 4.5, whose default client honours the JVM's proxy settings.
 */
package android.net.http;

import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends SystemDefaultHttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        if (userAgent != null) {
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }
        return client;
    }
}
