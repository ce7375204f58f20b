/*
 * Fetches the list of anycast IPs from the given entry URL and returns one at random, or null when
 * the request, decoding or parsing fails or the list is empty.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import com.netease.ntunisdk.core.security.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsServer {

    public String fetchAnycastIp(String url) {
        List<String> addresses = null;

        try {
            // No headers or params are sent; the same timeouts as the DNS query apply.
            UrlResponse response = FetchUrl.fetchUrl(new UrlRequest(UrlMethod.GET, url, null, null, null, Consts.HTTP_DNS_PARSE_CONNECTION, Consts.HTTP_DNS_PARSE_SOCKET));
            AnycastResponse anycastResponse = new AnycastResponse(new String(response.content));
            addresses = anycastResponse.addresses;
        } catch (JSONException e) {
            Logging.logStacktrace(e);
            addresses = null;
        } catch (Exception e) {
            Logging.logStacktrace(e);
            addresses = null;
        }

        // With three addresses nextInt(3) picks index 0, 1 or 2 with equal chance.
        return addresses == null ? null : addresses.size() > 0 ? addresses.get(new Random().nextInt(addresses.size())) : null;
    }

    static final class AnycastResponse {
        private final String mainlandKey = "mainland";
        private final String overseaKey = "oversea";

        List<String> addresses;

        public AnycastResponse(String response) throws JSONException {
            // The body is Base64-decoded to a JSON object and only its mainland array is read; a
            // missing array throws JSONException, which fetchAnycastIp turns into null.
            JSONArray addressJSONArray = new JSONObject(new String(Base64.decode(response, 0))).getJSONArray(mainlandKey);
            addresses = new ArrayList<>(addressJSONArray.length());
            for (int i = 0; i < addressJSONArray.length(); i++) {
                addresses.add(addressJSONArray.getString(i));
            }
        }
    }
}
