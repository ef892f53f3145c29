// Stand-in for the Play-services sign-in callbacks (renamed package app.signinimpl): sign-in is a service
// that is not rebuilt here.
package app.signinimpl;

public interface SignInCallbacks {
}
