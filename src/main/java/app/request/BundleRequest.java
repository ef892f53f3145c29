/*
 * Request parameters of type 5 whose bundle id is stored under "bundleid".
 */
package app.request;

public class BundleRequest extends RequestParams {

    public BundleRequest(String name) {
        super(name, 5);
    }

    public void setBundleId(String id) {
        this.putParam("bundleid", id);
    }
}
