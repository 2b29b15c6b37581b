// Stand-in for Play services' com.google.android.gms.common.ConnectionResult: what
// GoogleApiClient.OnConnectionFailedListener is told; nothing here makes one (no connection is made).
package com.google.android.gms.common;

public final class ConnectionResult {
}
