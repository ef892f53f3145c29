/*
 * Holds a request's name and numeric type, a key-value parameter table and optional url, user
 * agent, referrer and title strings. Subclasses add entries through putParam, and callers read
 * them back with getParam.
 */
package app.request;

import java.util.Hashtable;

public abstract class RequestParams {

    private String name;
    private int type;
    
    /**
     * Hashtable rejects null keys and values, so putParam and setUserAgent throw
     * NullPointerException when given null.
     */
    private Hashtable params = new Hashtable();
    private String userAgent;
    private String referrer;
    private String url;
    private String title;

    public RequestParams(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Putting an existing key replaces its earlier value.
     */
    protected void putParam(String key, Object value) {
        this.params.put(key, value);
    }

    public Object getParam(String key) {
        return this.params.get(key);
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public String getTitle() {
        return this.title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        // The user agent goes into the parameter table and its own field, so getParam("useragent")
        // and getUserAgent return the same value.
        this.putParam("useragent", userAgent);
        this.userAgent = userAgent;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
