/*
 * Holds basic printer status flags plus a ParsedDetails instance for extended fields. Every flag
 * has a setter, but hasError is the only one that can be read back, and toString reports the five
 * flags without the extended details.
 */
package app.printer;

public final class PrinterStatus
{
    /**
     * Created once per status and returned by reference, so callers fill it in place.
     */
    private final ParsedDetails extendedStatus = new ParsedDetails();
    public final ParsedDetails getExtendedStatus() {
        return extendedStatus;
    }
    /**
     * Starts true, so a status that no setter has touched reports an error until
     * setHasError(false) is called.
     */
    private boolean hasError=true;
    public final boolean getHasError(){
        return hasError;
    }

    private boolean coverOpen;
    public final void setCoverOpen(boolean value){
        coverOpen = value;
    }

    private boolean drawerOpenCloseSignal;
    public final void setDrawerOpenCloseSignal(boolean value){
        drawerOpenCloseSignal = value;
    }

    public final void setHasError(boolean value){
        hasError = value;
    }

    private boolean paperEmpty;
    public final void setPaperEmpty(boolean value){
        paperEmpty = value;
    }

    private boolean paperNearEmpty;
    public final void setPaperNearEmpty(boolean value){
        paperNearEmpty = value;
    }

    @Override
    public String toString() {
        return "hasError : "+hasError+ ", " +
                "coverOpen : "+coverOpen+ ", " +
                "drawerOpenCloseSignal : "+drawerOpenCloseSignal+ ", " +
                "paperEmpty : "+paperEmpty+ ", " +
                "paperNearEmpty : "+paperNearEmpty;
    }
}
