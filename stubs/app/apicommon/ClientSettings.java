// Stand-in for the Play-services client settings (renamed package app.apicommon): sign-in is a service
// that is not rebuilt here.
package app.apicommon;

public final class ClientSettings {
}
