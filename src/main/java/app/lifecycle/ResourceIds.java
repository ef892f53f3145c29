/*
 * Holds one integer resource id constant for use elsewhere in the app.
 */
package app.lifecycle;

public abstract class ResourceIds {

    public static final int layoutResId = 2131231860;
}
