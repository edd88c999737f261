/*
 * Returns a token for a video id and caches it in the default SharedPreferences together with the
 * time it was saved. If the time read by isShortTermExpired is within 59 minutes, the cached token
 * is returned as it is. Otherwise a new one is requested: the id, a resource separator and the
 * current Unix time in seconds are encrypted with AesCipher, and the decrypted reply is stored. On
 * HTTP 401 the request is repeated once with a timestamp fetched from the server instead of the
 * local clock.
 */
package com.valvoria.mus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;

class TokenCache {
    static String fetchToken(Context context, String videoId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            boolean hashHasExpired = isShortTermExpired(prefs);
            if (hashHasExpired) {
                AesCipher aesCipher = new AesCipher();
                // Seconds since the epoch, cast to int. The same tStamp string goes into both the
                // encrypted text and the query.
                String tStamp = String.valueOf((int) (System.currentTimeMillis() / 1000));
                String hashRaw = videoId + StringResolver.resolve(context, R.string.GodPrincipalitiesDailyVery) + tStamp;
                String hashVal = AesCipher.toHex(aesCipher.encrypt(hashRaw));
                String requestURL = StringResolver.resolve(context, R.string.DispatchedPeriodseditComparativelyPope)
                        .concat(StringResolver.resolve(context, R.string.ShenlanAmphibianLanguagesIncreasinglySulawesi)).concat(hashVal)
                        .concat(StringResolver.resolve(context, R.string.ReligioneditYearPrevious)).concat(videoId)
                        .concat(StringResolver.resolve(context, R.string.OrphanAltersEntirely)).concat(tStamp)
                        .concat(StringResolver.resolve(context, R.string.ShepoEndemicCentres)).concat(context.getPackageName());
                String rawToken;

                try {
                    rawToken = ApiClient.call(requestURL);
                } catch (final ApiClient.ApiException securityException) {
                    String currentToken;
                    // Only a 401 starts the retry. Any other ApiException leaves rawToken null, so
                    // the method falls through to the long-term cache check at the end.
                    if (securityException.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // If this call or the retry throws, the outer catch handles it, and the
                        // long-term cache check still runs.
                        String tStamp2 = ApiClient.call(StringResolver.resolve(context, R.string.VariousStatesHumidReviewHinduindian));
                        String hashRaw2 = videoId + StringResolver.resolve(context, R.string.GodPrincipalitiesDailyVery) + tStamp2;
                        String hashVal2 = AesCipher.toHex(aesCipher.encrypt(hashRaw2));
                        String requestURL2 = StringResolver.resolve(context, R.string.DispatchedPeriodseditComparativelyPope)
                                .concat(StringResolver.resolve(context, R.string.ShenlanAmphibianLanguagesIncreasinglySulawesi)).concat(hashVal2)
                                .concat(StringResolver.resolve(context, R.string.ReligioneditYearPrevious)).concat(videoId)
                                .concat(StringResolver.resolve(context, R.string.OrphanAltersEntirely)).concat(tStamp2)
                                .concat(StringResolver.resolve(context, R.string.ShepoEndemicCentres)).concat(context.getPackageName());
                        currentToken = ApiClient.call(requestURL2);
                    } else {
                        currentToken = null;
                    }
                    rawToken = currentToken;
                }
                // Replies of 10 characters or fewer count as no token and are not decrypted.
                if (rawToken != null && !rawToken.isEmpty() && rawToken.length() > 10) {
                    String newToken = new String(aesCipher.decrypt(rawToken));
                    prefs.edit().putString(StringResolver.resolve(context, R.string.CenterPeasantsDivisionSingapore), newToken)
                            .putLong(StringResolver.resolve(context, R.string.NamesPlantationsReferredKapurNormally), System.currentTimeMillis())
                            .apply();
                    return newToken;
                }
            } else {
                // A cache hit returns here and never reaches the fallback below. It is null if no
                // token was ever stored.
                return prefs.getString(StringResolver.resolve(context, R.string.CenterPeasantsDivisionSingapore), null);
            }
        } catch (Exception fatalErr) {
            fatalErr.printStackTrace();
        }
        // After a failed fetch, the cached token is returned only if its timestamp is at most
        // 118 minutes old. Otherwise the result is null.
        if (!isLongTermExpired(prefs)) {
            return prefs.getString(StringResolver.resolve(context, R.string.CenterPeasantsDivisionSingapore), null);
        }
        return null;
    }

    private static boolean isShortTermExpired(SharedPreferences prefs) {
        // A missing value reads as 0, which is always before the cutoff, so the first call counts
        // as expired. A value saved 60 minutes ago is expired, and one saved 30 minutes ago is
        // not.
        long savedAtMillis = prefs.getLong("hashtime", 0);
        return savedAtMillis < System.currentTimeMillis() - (59 * 60 * 1000); // 59 minutes ago
    }

    private static boolean isLongTermExpired(SharedPreferences prefs) {
        long savedAtMillis = prefs.getLong("hashtime", 0);
        // Used only after a refresh fails, so a token between 59 and 118 minutes old can still be
        // returned in that case.
        return savedAtMillis < System.currentTimeMillis() - (118 * 60 * 1000); // more than 118 minutes ago
    }
}
