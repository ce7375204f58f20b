/*
 * Queries the HTTP DNS service for one hostname. fetchHostAddress sends an https GET to the
 * anycast IP with the auth headers, an optional game id header and a domain query parameter, then
 * parses the body through HttpDnsResponse; any failure, an empty address list or a reply naming
 * another domain yields null, and accepted addresses are shuffled.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDnsHandler {
    private static final String AUTH_PROJECT_KEY = "AUTH-PROJECT";
    private static final String AUTH_TOKEN_KEY = "AUTH-TOKEN";
    private static final String GAME_ID_KEY = "X-NTES-PROJECT";

    private static final String HOSTNAME_KEY = "domain";

    @Nullable
    public HttpDnsResponse fetchHostAddress(String anycastIp, String hostname, @Nullable String jfGameId) {
        // intercept http response from httpdns service.
        final HttpDnsResponse[] response = {null};

        // query params.
        final String[] key = {HOSTNAME_KEY};
        // One-element holder so the result can be reassigned in each branch below and returned
        // once.
        final String[] value = {hostname};
        final UrlMethod method = UrlMethod.GET;

        // headers
        HashMap<String, String> header = new HashMap<>();
        header.put(AUTH_PROJECT_KEY, Consts.AUTH_PROJECT);
        header.put(AUTH_TOKEN_KEY, Consts.AUTH_TOKEN);
        // The project header is sent only when a game id was set.
        if (!TextUtils.isEmpty(jfGameId)) {
            header.put(GAME_ID_KEY, jfGameId);
        }

        ArrayList<KeyValuePair> paramsPair = new ArrayList<>();
        // Pairs keys and values by index, stopping at the shorter array; here it yields the single
        // domain=hostname parameter.
        for (int i = 0; i < key.length && i < value.length; i++) {
            paramsPair.add(new KeyValuePair(key[i], value[i]));
        }

        try {
            String url;
            // The request goes straight to the anycast IP under path /v2, with the service host
            // name attached through ResolveDnsResult.
            url = Consts.HTTPS_PROTOCOL + "://" + anycastIp + "/v2";

            // note: only support https protocol.
            UrlRequest httpDnsRequest = new UrlRequest(method, url, header, paramsPair, null, Consts.HTTP_DNS_PARSE_CONNECTION, Consts.HTTP_DNS_PARSE_SOCKET)
                    .setResolveDnsResult(new ResolveDnsResult(true, null, Consts.DNS_SERVICE_HOST, anycastIp));

            UrlResponse httpDnsResponse = FetchUrl.fetchUrl(httpDnsRequest);

            response[0] = new HttpDnsResponse(new String(httpDnsResponse.content));

            // A reply is kept only with at least one address and a domain that is empty or equal
            // to the requested hostname, e.g. asking for a.example.com and getting domain
            // b.example.com discards it.
            if (response[0] != null
                    && response[0].addresses != null
                    && response[0].addresses.size() > 0
                    && (TextUtils.isEmpty(response[0].domain) || TextUtils.equals(hostname, response[0].domain))) {
                Logging.detail("======>>> HttpDnsResponse : " + response[0].addresses);
                // Shuffling randomizes which address comes first.
                Collections.shuffle(response[0].addresses);
            } else {
                response[0] = null;
            }

        } catch (JSONException e) {
            Logging.logStacktrace(e);
            response[0] = null;
        } catch (Exception e) {
            Logging.logStacktrace(e);
            response[0] = null;
        }

        return response[0];
    }

    public static final class HttpDnsResponse {
        private static final String HTTP_DNS_ADDRESS_4 = "addrs";
        private static final String HTTP_DNS_DOMAIN = "domain";
        private static final String HTTP_DNS_TTL = "ttl";

        public int ttl;
        public String domain;
        public ArrayList<String> addresses;

        /**
         * Missing domain and ttl become an empty string and 0; a missing addrs array makes ipList
         * null, and the resulting exception, like a non-object body failing the cast, is rethrown
         * as JSONException.
         */
        public HttpDnsResponse(String response) throws JSONException {
            try {
                JSONTokener httpDnsReader = new JSONTokener(response);
                JSONObject httpDnsObject = (JSONObject) httpDnsReader.nextValue();
                domain = httpDnsObject.optString(HTTP_DNS_DOMAIN);
                ttl = httpDnsObject.optInt(HTTP_DNS_TTL);
                addresses = new ArrayList<>();
                JSONArray ipList = httpDnsObject.optJSONArray(HTTP_DNS_ADDRESS_4);
                for (int i = 0; i < ipList.length(); i++) {
                    String ip = ipList.getString(i);
                    if (isValidAddress(ip)) {
                        addresses.add(ip);
                    }
                }
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                throw new JSONException(e.getMessage());
            }
        }

        // an address is accepted when it has exactly three non-digit characters.
        public final boolean isValidAddress(String ip) {
            return !TextUtils.isEmpty(ip) && 3 == ip.replaceAll("\\d", "").length();
        }
    }
}
