/*
 * Immutable user record of id, name and email. EMPTY is one shared instance, built by the
 * no-argument constructor, with all three fields null.
 */
package unnamed;

public final class UserInfo2 {
    public static final UserInfo2 EMPTY = new UserInfo2();

    public final String userId;
    public final String userName;
    public final String email;

    public UserInfo2() {
        this(null, null, null);
    }

    public UserInfo2(String userId, String userName, String email) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
    }
}
