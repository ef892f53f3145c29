// Stand-in for the Play-services account accessor (renamed package app.apicommon): sign-in is a service
// that is not rebuilt here.
package app.apicommon;

public interface AccountAccessor {
}
