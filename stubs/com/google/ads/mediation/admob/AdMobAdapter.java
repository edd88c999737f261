// Stands in for the AdMob mediation adapter class, named only as the key of an ad request's extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
