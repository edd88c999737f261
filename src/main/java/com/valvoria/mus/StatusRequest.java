/*
 * Requests the status of the queued item's url. It encrypts the url with AesCipher, adds the hex
 * result and the package name to the query, and returns the raw reply. Failures come back as short
 * codes instead of a reply body: "1" for a null or blank reply, "3" when ApiClient throws
 * ApiException and "2" for any other exception.
 */
package com.valvoria.mus;

import android.content.Context;

import org.jsoup.helper.StringUtil;

public class StatusRequest extends BaseRequestTask {
    public StatusRequest(DownloadItem queueItem, Context context, boolean playAfter, ItemListener listener) {
        super(queueItem,context,playAfter,listener);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    protected String getUrl() {
        try {

            AesCipher encObj = new AesCipher();
            String itemID = request.url;
            String hashVal = AesCipher.toHex(encObj.encrypt(itemID));
            // The pieces are joined in this order: resource prefix, raw url, hex hash, package
            // name, then StringResolver.zeroValue().
            String requestURL = StringResolver.resolve(context, R.string.JamesAlmostPnerbitSouthwestern)
                    + itemID + StringResolver.resolve(context, R.string.ProvincesRefersAreArabian) + hashVal
                    + StringResolver.resolve(context, R.string.ShepoEndemicCentres) + context.getPackageName()
                    + StringResolver.resolve(context, R.string.HalimunsalakPartsRuleSuraya) + StringResolver.zeroValue();
            String jsonData = ApiClient.call(requestURL);
            if (jsonData == null) {
                return "1";
            }
            else if (StringUtil.isBlank(jsonData)) {
                return "1";
            }
            else {
                return jsonData;
            }
        } catch (ApiClient.ApiException securityException){
            securityException.printStackTrace();
            return "3";
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return "2";
    }

    @Override
    protected int getDownloadType() {
        return 0;
    }
}
