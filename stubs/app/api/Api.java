// Stand-in for the Play-services sign-in API descriptor (Api, renamed package app.api): sign-in is a
// service that is not rebuilt here. An Api pairs a client builder with the key of its clients.
package app.api;

import android.content.Context;
import android.os.Looper;

import app.apicommon.ClientSettings;

public final class Api {
    private final String name;
    private final ClientBuilder builder;
    private final ClientKey key;

    public Api(String name, ClientBuilder builder, ClientKey key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    public static final class ClientKey {
    }

    public interface Client {
    }

    public interface ApiOptions {
    }

    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener);
    }
}
