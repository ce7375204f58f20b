/*
 * Holds the shared server configuration and persists it through the StorageModule string map:
 * writeFields puts each field under its snake_case key and readFields takes the same keys back,
 * filling defaults when a key is absent. Getters turn raw values into ready forms: polling times
 * become milliseconds with fallbacks, deposit_json yields the point list and the ecard flag,
 * one_pass yields title and url links, and aas_country_codes yields StringPair lists.
 * isVersionMatch compares version and structVersion with expected values, and the migrate protocol
 * getters pick the cloud or plain variant from DouYinProxy.
 */
package com.netease.mpay.storage.module;

import com.netease.mpay.Logger2;
import com.netease.mpay.bridge.douyin.DouYinProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonConfig extends StorageModule {
    /**
     * Compared in isVersionMatch; readFields resets it to 0 when the key is missing.
     */
    public long version = 0L;
    /**
     * Unlike version, readFields keeps the current value when struct_version is absent;
     * isVersionMatch requires it to be 11.
     */
    public long structVersion = 0L;

    /**
     * Stored with Encoding.HEX; readFields replaces it with a non-null list, empty when the key is
     * missing.
     */
    public ArrayList uppayPackages = new ArrayList();//uppay_package

    public int netTestLimitTime = 3;//net_test_limit_time
    /**
     * Default 600000, the same fallback readFields uses.
     */
    public long netTestLimitInterval = 10 * 60 * 1000;//net_test_limit_interval
    public String serviceMailbox = "";//service_mailbox
    public String serviceUrsFindPwd = "";
    public String serviceUrsAppeal = "";//service_urs_appeal
    public String serviceYdAppeal = "";//service_yd_appeal
    public String serviceYdRegAgreement = "";//service_yd_reg_agreement
    public String serviceYdPrivacyAgreement = "";//service_yd_privacy_agreement
    public String servicePrivacyAgreement = "";//service_privacy_agreement

    public JSONObject escapeDictionary = null;//escape_dictionary
    /**
     * The six polling fields hold raw server numbers; getPollingInterval and getPollingTimeout
     * multiply them by 1000 and use them only when positive.
     */
    public long pollingInterval = 0L;//polling_interval
    public long pollingTimeout = 0L;//polling_timeout
    public long payPollingInterval = 0L;//polling_interval_of_pay_result
    public long payPollingTimeout = 0L;//polling_timeout_of_pay_result
    public long mcardPollingInterval = 0L;//polling_interval_of_mcard_result
    public long mcardPollingTimeout = 0L;//polling_timeout_of_mcard_result

    public int recentAccounts = 0;//recent_accounts
    /**
     * readFields keeps the current value when qrcode_remember is absent, unlike the rule strings
     * that fall back to an empty string.
     */
    public String qrcodeRemember = null;//qrcode_remember
    public String rulesSummary = null;//rules_summary
    public String rulesDetail = null;//rules_detail
    public String rulesDeposit = null;//rules_deposit
    public String rulesPayment = null;//rules_payment

    public JSONArray aasCountryCodes = null;//aas_country_codes
    /**
     * Source of point_list for getPointList and ecard_enabled for isEcardEnabled; readFields sets
     * an empty object when the key is absent or unparsable.
     */
    public JSONObject depositJson = null;//deposit_json

    /**
     * Maps a key to an object with title and url strings, read by getOnePassLink.
     */
    public JSONObject onePass = null;//one_pass
    public String ownershipConfirm = null;//ownership_confirm
    public String overseaConfirm = null;//oversea_confirm
    public String invalidRealnameRuleHeader = null;//invalid_realname_rule_header
    public String realnameNotice = null;//realname_notice
    public String realnameTips = null;//realname_tips
    public JSONArray realnameOptions = null;//realname_options
    public boolean passwordEditorOption = false;//password_editor_option
    /**
     * Plain variant of the migrate protocol; getMigrateProtocolTitle and getMigrateProtocolUrl
     * return the cloud fields instead when DouYinProxy reports cloud.
     */
    public String migrateProtocolTitle;//douyin_migrate_protocol_title
    public String migrateProtocolUrl;//douyin_migrate_protocol_url
    public String cloudMigrateProtocolTitle;//douyin_cloud_migrate_protocol_title
    public String cloudMigrateProtocolUrl;//douyin_cloud_migrate_protocol_url
    /** The page a web ticket is sent to (WebTicketRequest). */
    public String url = "";//url

    // 大于 0 时追加到 point_list 末尾
    public static Integer extraPoint = null;

    /**
     * Picks the interval field for the result type and multiplies it by 1000; a value of 0 or
     * below falls back to 2000 ms. Example: payPollingInterval 3 gives 3000, while 0 gives 2000.
     */
    public long getPollingInterval(PayResultType type) {
        long inverval = 0;

        switch (type) {
        case PAY_RESULT:
            inverval = payPollingInterval;
            break;
        case QR_CODE_PAY_RESULT:
            inverval = pollingInterval;
            break;
        case MCARD_PAY_RESULT:
            inverval = mcardPollingInterval;
            break;
        }
        if (inverval > 0) {
            return inverval * 1000;
        } else {
            return 2000L;
        }
    }

    /**
     * Same selection as getPollingInterval over the timeout fields; pollingTimeout 30 gives 30000,
     * and 0 or a negative value gives 3600000, one hour.
     */
    public long getPollingTimeout(PayResultType type) {
        long timeout = 0;

        switch (type) {
        case PAY_RESULT:
            timeout = payPollingTimeout;
            break;
        case QR_CODE_PAY_RESULT:
            timeout = pollingTimeout;
            break;
        case MCARD_PAY_RESULT:
            timeout = mcardPollingTimeout;
            break;
        }
        if (timeout > 0) {
            return timeout * 1000;
        } else {
            return 1000 * 60 * 60;// 一小时
        }
    }

    /**
     * Reads deposit_json.point_list as ints and, when the static extraPoint is above 0, appends it
     * as the last element. Example: [10, 20] with extraPoint 5 gives [10, 20, 5]. A missing or
     * empty list returns null even when extraPoint is set, and an entry getInt cannot convert
     * throws, so the whole result is null.
     */
    public int[] getPointList() {
        JSONArray pointListArray = depositJson != null ? depositJson.optJSONArray("point_list") : null;
        int len = pointListArray != null ? pointListArray.length() : 0;

        if (len > 0) {
            try {
                // extraPoint is static, so it applies to every CommonConfig instance.
                boolean flagExtraPoint = extraPoint != null && extraPoint > 0;
                int[] pointList = new int[flagExtraPoint ? len + 1 : len];

                for (int i = 0; i < len; ++i) {
                    pointList[i] = pointListArray.getInt(i);
                }
                if (flagExtraPoint) {
                    pointList[len] = extraPoint;
                }

                return pointList;
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }

        return null;
    }

    public String getMigrateProtocolTitle() {
        // isCloud() is checked on each call, so the result follows the proxy's current state.
        if (DouYinProxy.getInst().isCloud()) {
            return cloudMigrateProtocolTitle;
        } else {
            return migrateProtocolTitle;
        }
    }

    public String getMigrateProtocolUrl() {
        if (DouYinProxy.getInst().isCloud()) {
            return cloudMigrateProtocolUrl;
        } else {
            return migrateProtocolUrl;
        }
    }

    public boolean isEcardEnabled() {
        // optBoolean gives false when ecard_enabled is missing or cannot be read as a boolean.
        return depositJson != null ? depositJson.optBoolean("ecard_enabled") : false;
    }

    /**
     * The other ways of real-name verification the form offers ("alipay", "gm"), in the server's
     * order; entries that are not strings are skipped.
     */
    public ArrayList<String> getRealnameOptions() {
        // Always returns a list, empty when realname_options is null or holds no strings.
        ArrayList<String> options = new ArrayList<String>();
        if (realnameOptions != null) {
            for (int i = 0; i < realnameOptions.length(); i++) {
                Object option = realnameOptions.opt(i);
                if (option instanceof String) {
                    options.add((String) option);
                }
            }
        }
        return options;
    }

    /**
     * Filled by getOnePassLink from one entry of one_pass.
     */
    public static class ProtocolLink {
        public String title;
        public String url;
    }

    /**
     * Returns null when one_pass or key is null, when key is absent, or when its value is not an
     * object or lacks title or url, since getJSONObject and getString throw JSONException in those
     * cases.
     */
    public ProtocolLink getOnePassLink(String key) {
        if (onePass == null) {
            return null;
        }

        if (key == null) {
            return null;
        }

        try {
            if (!onePass.has(key)) {
                return null;
            }

            JSONObject jsonObject = onePass.getJSONObject(key);
            ProtocolLink protocolLink = new ProtocolLink();
            protocolLink.title = jsonObject.getString("title");
            protocolLink.url = jsonObject.getString("url");

            return protocolLink;
        } catch (NullPointerException e) {
            Logger2.logException(e);
        } catch (JSONException e) {
            Logger2.logException(e);
        }

        return null;
    }

    /**
     * Turns aas_country_codes, an array of two-element arrays, into StringPair objects whose first
     * and second are String.valueOf of each element. Inner arrays of any other length are skipped;
     * an element that is not a JSONArray makes the cast throw, and the generic catch then returns
     * null for the whole list. Example: [["a","b"],["c"]] gives one pair (a, b).
     */
    public ArrayList getAasCountryCodePairs() {
        if (aasCountryCodes == null) {
            return null;
        }

        try {
            ArrayList pairList = new ArrayList();
            for (int i = 0; i < aasCountryCodes.length(); ++i) {
                JSONArray pairArray = (JSONArray) aasCountryCodes.get(i);
                if (pairArray == null || pairArray.length() != 2) {
                    continue;
                }
                StringPair pair = new StringPair();
                pair.first = String.valueOf(pairArray.get(0));
                pair.second = String.valueOf(pairArray.get(1));
                pairList.add(pair);
            }
            return pairList;
        } catch (JSONException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        return null;
    }

    /**
     * Keys here must match readFields exactly; a key renamed on one side only loses the value on
     * the next load. Null strings are stored as null entries, while null JSON fields are not
     * written at all.
     */
    @Override
    public void writeFields(HashMap map) {
        writeLong(map, "version", version);
        writeLong(map, "struct_version", structVersion);
        writeStringList(map, "uppay_package", uppayPackages, Encoding.HEX);
        writeInt(map, "net_test_limit_time", netTestLimitTime);
        writeLong(map, "net_test_limit_interval", netTestLimitInterval);
        writeString(map, "service_mailbox", serviceMailbox);
        writeString(map, "service_urs_find_pwd", serviceUrsFindPwd);
        writeString(map, "service_urs_appeal", serviceUrsAppeal);
        writeString(map, "service_yd_appeal", serviceYdAppeal);
        writeString(map, "service_yd_reg_agreement", serviceYdRegAgreement);
        writeString(map, "service_yd_privacy_agreement", serviceYdPrivacyAgreement);
        writeString(map, "service_privacy_agreement", servicePrivacyAgreement);
        writeJsonObject(map, "escape_dictionary", escapeDictionary);
        writeLong(map, "polling_interval", pollingInterval);
        writeLong(map, "polling_timeout", pollingTimeout);
        writeLong(map, "polling_interval_of_mcard_result", mcardPollingInterval);
        writeLong(map, "polling_timeout_of_mcard_result", mcardPollingTimeout);
        writeLong(map, "polling_interval_of_pay_result", payPollingInterval);
        writeLong(map, "polling_timeout_of_pay_result", payPollingTimeout);
        writeInt(map, "recent_accounts", recentAccounts);
        writeString(map, "qrcode_remember", qrcodeRemember);
        writeString(map, "rules_summary", rulesSummary);
        writeString(map, "rules_detail", rulesDetail);
        writeString(map, "rules_deposit", rulesDeposit);
        writeString(map, "rules_payment", rulesPayment);
        writeJsonArray(map, "aas_country_codes", aasCountryCodes);
        writeJsonObject(map, "deposit_json", depositJson);
        writeJsonObject(map, "one_pass", onePass);
        writeString(map, "ownership_confirm", ownershipConfirm);
        writeString(map, "oversea_confirm", overseaConfirm);
        writeString(map, "invalid_realname_rule_header", invalidRealnameRuleHeader);
        writeString(map, "realname_notice", realnameNotice);
        writeString(map, "realname_tips", realnameTips);
        writeJsonArray(map, "realname_options", realnameOptions);
        writeBoolean(map, "password_editor_option", passwordEditorOption);
        writeString(map, "douyin_migrate_protocol_title", migrateProtocolTitle);
        writeString(map, "douyin_migrate_protocol_url", migrateProtocolUrl);
        writeString(map, "douyin_cloud_migrate_protocol_title", cloudMigrateProtocolTitle);
        writeString(map, "douyin_cloud_migrate_protocol_url", cloudMigrateProtocolUrl);
        writeString(map, "url", url);
    }

    /**
     * Each read removes its key from map. Most strings fall back to "" and JSON fields to empty
     * objects or arrays, so after a load they are non-null; structVersion, recentAccounts and
     * qrcodeRemember instead keep their current values when the key is missing.
     */
    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        version = readLongOr(map, "version", 0L);
        structVersion = readLongOr(map, "struct_version", structVersion);
        uppayPackages = readStringList(map, "uppay_package",Encoding.HEX);
        netTestLimitTime = readIntOr(map, "net_test_limit_time", 3);
        netTestLimitInterval = readLongOr(map, "net_test_limit_interval", 10 * 60 * 1000);
        serviceMailbox = readStringOr(map, "service_mailbox", "");
        serviceUrsFindPwd = readStringOr(map, "service_urs_find_pwd", "");
        serviceUrsAppeal = readStringOr(map, "service_urs_appeal", "");
        serviceYdAppeal = readStringOr(map, "service_yd_appeal", "");
        serviceYdRegAgreement = readStringOr(map, "service_yd_reg_agreement", "");
        serviceYdPrivacyAgreement = readStringOr(map, "service_yd_privacy_agreement", "");
        servicePrivacyAgreement = readStringOr(map, "service_privacy_agreement", "");
        pollingInterval = readLongOr(map, "polling_interval", 0);
        pollingTimeout = readLongOr(map, "polling_timeout", 0);
        mcardPollingInterval = readLongOr(map, "polling_interval_of_mcard_result", 0);
        mcardPollingTimeout = readLongOr(map, "polling_timeout_of_mcard_result", 0);
        payPollingInterval = readLongOr(map, "polling_interval_of_pay_result", 0);
        payPollingTimeout = readLongOr(map, "polling_timeout_of_pay_result", 0);
        escapeDictionary = readJsonObject(map, "escape_dictionary", new JSONObject());
        recentAccounts = readIntOr(map, "recent_accounts", recentAccounts);
        qrcodeRemember = readStringOr(map, "qrcode_remember", qrcodeRemember);
        rulesSummary = readStringOr(map, "rules_summary", "");
        rulesDetail = readStringOr(map, "rules_detail", "");
        rulesDeposit = readStringOr(map, "rules_deposit", "");
        rulesPayment = readStringOr(map, "rules_payment", "");
        aasCountryCodes = readJsonArray(map, "aas_country_codes", new JSONArray());
        depositJson = readJsonObject(map, "deposit_json", new JSONObject());
        onePass = readJsonObject(map, "one_pass", new JSONObject());
        ownershipConfirm = readStringOr(map, "ownership_confirm", "");
        overseaConfirm = readStringOr(map, "oversea_confirm", "");
        invalidRealnameRuleHeader = readStringOr(map, "invalid_realname_rule_header", "");
        realnameNotice = readStringOr(map, "realname_notice", "");
        realnameTips = readStringOr(map, "realname_tips", "");
        realnameOptions = readJsonArray(map, "realname_options", new JSONArray());
        // readBoolean treats a missing key as false and only "1" as true.
        passwordEditorOption = readBoolean(map, "password_editor_option");
        migrateProtocolTitle =readStringOr(map, "douyin_migrate_protocol_title", "");
        migrateProtocolUrl = readStringOr(map, "douyin_migrate_protocol_url", "");
        cloudMigrateProtocolTitle = readStringOr(map, "douyin_cloud_migrate_protocol_title", "");
        cloudMigrateProtocolUrl = readStringOr(map, "douyin_cloud_migrate_protocol_url", "");
        url = readStringOr(map, "url", "");
    }

    /**
     * Logs both versions, then matches only when the given version equals the stored one and
     * structVersion is 11; a freshly created config loaded without struct_version keeps 0 and
     * never matches.
     */
    public boolean isVersionMatch(long versionFromConfig) {
        Logger2.logMessage("versionFromConfig: " + versionFromConfig + ", localCommonConfigVersion: " + version);
        return versionFromConfig == version && 11L == structVersion;
    }

    /**
     * Selects which fields the polling getters read: PAY_RESULT uses the pay_result keys,
     * QR_CODE_PAY_RESULT the plain polling keys, MCARD_PAY_RESULT the mcard keys.
     */
    public enum PayResultType {
        PAY_RESULT,
        MCARD_PAY_RESULT,
        QR_CODE_PAY_RESULT
    }
}
