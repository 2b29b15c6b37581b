package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * UserInfo has information about the user.
 */
public final class UserInfo implements Serializable {

    private static final long serialVersionUID = 8790127561636702672L;

    /**
     * User id.
     */
    public String userId;

    /**
     * Default constructor.
     */
    public UserInfo() {
    }

    /**
     * Initialize a UserInfo object with an id token.
     * 
     * @param idToken
     *            The id token.
     */
    public UserInfo(IdToken idToken) {
        userId = null;
        this.displayableId = null;
        if (!TextUtils.isEmpty(idToken.objectId)) {
            this.userId = idToken.objectId;
        }
        else if (!TextUtils.isEmpty(idToken.subject)) {
            this.userId = idToken.subject;
        }

        if (!TextUtils.isEmpty(idToken.upn)) {
            this.displayableId = idToken.upn;
        }
        else if (!TextUtils.isEmpty(idToken.email)) {
            this.displayableId = idToken.email;
        }

        this.givenName = idToken.givenName;
        this.familyName = idToken.familyName;
        this.identityProvider = idToken.identityProvider;

        if(idToken.expiresIn > 0)
        {
            Calendar expires = new GregorianCalendar();      
            expires.add(Calendar.SECOND, (int)idToken.expiresIn);
            this.expiresOn = expires.getTime();
        }

        this.profileUri = null;
        if(!TextUtils.isEmpty(idToken.profileUrl))
        {
            this.profileUri = Uri.parse(idToken.profileUrl);
        }
    }

    /**
     * Initialize a new UserInfo from a bundle.
     * 
     * @param bundle
     *            The Bundle.
     * @return UserInfo
     */
    public static UserInfo fromBundle(Bundle bundle) {
        String userid = bundle.getString("account.userinfo.userid");
        String givenName = bundle.getString("account.userinfo.given.name");
        String familyName = bundle.getString("account.userinfo.family.name");
        String identityProvider = bundle.getString("account.userinfo.identity.provider");
        String displayableId = bundle.getString("account.userinfo.userid.displayable");

        return new UserInfo(userid, givenName, familyName, identityProvider, displayableId);
    }

    /**
     * Initializes a new UserInfo object.
     * 
     * @param userId
     *            User unique ID.
     * @param givenName
     *            First name of the user.
     * @param familyName
     *            Last name of the user.
     * @param identityProvider
     *            The identity provider.
     * @param displayableId
     *            The displayable id for the user.
     */
    public UserInfo(String userId, String givenName, String familyName, String identityProvider, String displayableId) {
        this.userId = userId;
        this.givenName = givenName;
        this.familyName = familyName;
        this.identityProvider = identityProvider;
        this.displayableId = displayableId;
    }

    /**
     * Given name.
     */
    public String givenName;

    /**
     * Family name.
     */
    public String familyName;

    /**
     * IdentityProvider.
     */
    public String identityProvider;

    /**
     * A displayable Id for the user.
     */
    public String displayableId;

    /**
     * The expiration date. This field is not serialized.
     */
    private transient Date expiresOn;

    /**
     * The Uri of the user's profile. This field is not serialized.
     */
    private transient Uri profileUri;
}
