// Stand-in for Google Play services' InterstitialAd (Google Mobile Ads): the app only declares a field of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
