// Stand-in for Play services' com.google.android.gms.safetynet.SafetyNet: only its API token for
// GoogleApiClient.Builder.addApi. No check is run or passed here.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.Api;

public final class SafetyNet {

    public static final Api API = new Api("SafetyNet.API");
}
