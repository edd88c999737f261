package com.valvoria.mus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import org.json.JSONObject;

/**
 * Resolves a link for a DownloadItem. It fetches a token, builds an API URL from it and reads a
 * link field out of the JSON reply. getUrl returns the link, or null when there is no token or no
 * usable link. It returns "3" for an ApiException and "2" for any other failure. On every path the
 * finally block adds one to a preference counter: the success counter when a link field was read,
 * the other counter otherwise.
 */
public class ConfigLoader extends BaseRequestTask {

    /**
     * Never reset, so after one link is found, later calls on the same instance also count as
     * successes.
     */
    private boolean hasRemoteResult = false;

    public ConfigLoader(DownloadItem request, Context context, boolean playAfter, ItemListener listener) {
        super(request, context, playAfter, listener);
    }

    @Override
    protected String getUrl() {
        try {
            String token = TokenCache.fetchToken(context, request.url);
            // The finally block still runs on this early return; hasRemoteResult is still false
            // there, so the second counter is increased.
            if (token == null) {
                return null;
            }

            String url;

            // The base URL depends on the API level: one resource for versions below 21, another
            // for 21 and above.
            if (Build.VERSION.SDK_INT < 21) {
                url = StringResolver.resolve(context, R.string.ChiefSitaHomogeneousMouth);
            } else {
                url = StringResolver.resolve(context, R.string.DiverseCilegonCoolerCausingBrought);
            }

            // The final URL is the base, then the request's url, then a separator resource, then
            // the token.
            url = url.concat(request.url).concat(StringResolver.resolve(context, R.string.MangroveMinangSardinia)).concat(token);

            String json = ApiClient.get(url);
            JSONObject data = new JSONObject(json);
            // A link is read only when the status field equals the expected resource value; any
            // other reply falls through to return null.
            if (data.has(StringResolver.resolve(context, R.string.LtdPaddiesMuslimsYavaOthers)) && data.getString(StringResolver.resolve(context, R.string.LtdPaddiesMuslimsYavaOthers)).equals(StringResolver.resolve(context, R.string.TarumanagaraAttireFamine))) {
                if (data.has(StringResolver.resolve(context, R.string.IssuesLevelsRuleRuledLinked))) {
                    String link = data.getString(StringResolver.resolve(context, R.string.IssuesLevelsRuleRuledLinked));
                    hasRemoteResult = true;
                    // The prefix resource is added only when the link does not already start with
                    // it.
                    if (link.startsWith(StringResolver.resolve(context, R.string.CultureeditOftenIslandtheCapturedBelief))) {
                        return link;
                    } else {
                        return StringResolver.resolve(context, R.string.CultureeditOftenIslandtheCapturedBelief) + data.getString(StringResolver.resolve(context, R.string.IssuesLevelsRuleRuledLinked));
                    }
                }
            }
        } catch (ApiClient.ApiException ae) {
            ae.printStackTrace();
            return "3";
        } catch (Exception e) {
            e.printStackTrace();
            return "2";
        } finally {
            // Runs after the return value has been computed, so the counter changes on every path.
            // The inner catch keeps a preference error from replacing the result.
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (hasRemoteResult) {
                    prefs.edit().putInt(StringResolver.resolve(context, R.string.FourEastwestReligious), prefs.getInt(StringResolver.resolve(context, R.string.FourEastwestReligious), 0) + 1).apply();
                } else {
                    prefs.edit().putInt(StringResolver.resolve(context, R.string.PangrangoSynonymIntroduction), prefs.getInt(StringResolver.resolve(context, R.string.PangrangoSynonymIntroduction), 0) + 1).apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    protected int getDownloadType() {
        return 0;
    }
}
