// Stand-in for ADAL's (Azure AD auth library) ADALError, compile-only: named as a parameter type of
// AuthServiceException; no constant is used.
package unnamed;

public enum ErrorCode {
}
