// Stand-in for ADAL's (Azure AD auth library) AuthenticationContext, compile-only: CordovaAdalPlugin
// names it as the type of its context cache and offers no action.
package unnamed;

public final class AuthContext {
}
