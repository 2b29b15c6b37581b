/*
 * Holds one shared, synchronized table that maps string keys to AuthContext objects.
 */
package org.apache.cordova.adal;

import java.util.Hashtable;

import org.apache.cordova.CordovaPlugin;

import unnamed.AuthContext;

public class CordovaAdalPlugin extends CordovaPlugin {

    public final static Hashtable<String,AuthContext> contexts = new Hashtable<String, AuthContext>();
}
