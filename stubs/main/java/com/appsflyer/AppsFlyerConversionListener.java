// Stand-in for the AppsFlyer SDK (not served): the conversion listener type that init takes.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
