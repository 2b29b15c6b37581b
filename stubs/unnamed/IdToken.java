// Stand-in for ADAL's (Azure AD auth library) IdToken, compile-only: the claims that
// UserInfo(IdToken) reads.
package unnamed;

public final class IdToken {
    public String objectId;
    public String subject;
    public String upn;
    public String email;
    public String givenName;
    public String familyName;
    public String identityProvider;
    public String profileUrl;
    public long expiresIn;
}
