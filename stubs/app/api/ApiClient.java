// Stand-in for the Play-services API client's callback types (renamed package app.api): sign-in is a
// service that is not rebuilt here.
package app.api;

public interface ApiClient {
    interface ConnectionCallbacks {
    }

    interface ConnectionFailedListener {
    }
}
