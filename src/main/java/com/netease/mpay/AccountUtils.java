/*
 * Converts account strings between stored and displayed phone forms, checks email syntax, and
 * builds localized strings that embed a channel or game name. Phone accounts are stored as prefix,
 * hyphen, number. splitPhone parses that form into AccountPhone, and joinAccountPhone and format
 * rebuild it. When the prefix is the default country code it is dropped, so default-region numbers
 * are stored as the bare number. A null prefix, an empty one and "86" all count as the default
 * region. The string helpers read per-user server data and game storage keyed by the user name.
 */
package com.netease.mpay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.response.ServerApi;
import com.netease.mpay.storage.AccountStorage;
import com.netease.mpay.storage.module.UserConfig2;
import com.netease.mpay.storage.store.GameStorage;
import com.netease.mpay.Strings;

public abstract class AccountUtils {

    public static boolean isDefaultRegion(String region) {
        return isDefaultCountry(region);
    }

    public static boolean isValidEmail(String email) {
        return email.matches("^([-a-zA-Z0-9_.%+]+@([-A-Za-z0-9]+\\.)+[A-Za-z]{2,})$");
    }

    public static String toDisplayPhone(String account) {
        if (TextUtils.isEmpty(account)) {
            return null;
        } else {
            AccountPhone accountPhone = splitPhone(account);
            // Example: "44-7700" splits to prefix "44", so the result is "+44 7700"; a
            // default-region account such as "86-1380" or a bare number yields just the number.
            if (isDefaultCountry(accountPhone.prefix)) {
                return accountPhone.number;
            } else {
                return "+" + accountPhone.prefix + " " + accountPhone.number;
            }
        }
    }

    public static String toFullPhone(String prefix) {
        // A null or empty prefix falls back to 86, so "" gives "+86" and "1" gives "+1".
        return "+" + (TextUtils.isEmpty(prefix) ? "86" : prefix);
    }

    public static AccountPhone splitPhone(String account) {
        if (TextUtils.isEmpty(account)) {
            return new AccountPhone("", "");
        } else {
            String prefix = "";
            String number;
            // A hyphen separates prefix from number; without one the whole account is the number
            // and the prefix stays empty.
            if (account.contains("-")) {
                prefix = Strings.substringBetween(account, null, "-");
                number = Strings.substringBetween(account, "-", null);
            } else {
                number = account;
            }
            return new AccountPhone(prefix, number);
        }
    }

    public static class AccountPhone {
        public String prefix;
        public String number;

        private AccountPhone(String prefix, String number) {
            // A default-region prefix is normalized to empty here, so format() returns only the
            // number for it.
            this.prefix = isDefaultRegion(prefix) ? "" : prefix;
            this.number = number;
        }

        public static String formatAccount(AccountPhone phone) {
            return phone.format();
        }

        private String format() {
            if (isDefaultRegion(this.prefix)) {
                return this.number;
            } else {
                // Example: prefix "852" and number "1234" become "852-1234", the form splitPhone
                // parses back.
                return this.prefix + "-" + this.number;
            }
        }
    }

    private static boolean isDefaultCountry(String prefix) {
        return prefix == null || prefix.equals("") || prefix.equals("86");
    }

    public static boolean hasText(String str) {
        // The literal text "null" counts as having no text, just as null or an empty string does.
        return !TextUtils.isEmpty(str) && !TextUtils.equals(str, "null");
    }

    public static String maskAccount(String account, int permission) {
        // Permission 1 keeps only the part before "@", hiding the domain; any other value returns
        // the account unchanged.
        if (permission == 1) {
            return Strings.substringBetween(account, null, "@");
        } else {
            return account;
        }
    }

    public static String getStringForAccount(Context context, String userName, int normalId, int specialId) {
        ServerApi serverApi = ServerApi.load(context, userName);
        // The display name of the server entry for specialId becomes the format argument of the
        // string normalId.
        String channelName = serverApi.getAccountInfo(specialId).getDisplayName(context);
        return ResourceUtils.getString(context, normalId, channelName);
    }

    public static String joinAccountPhone(String prefix, String number) {
        return AccountPhone.formatAccount(new AccountPhone(prefix, number));
    }

    public static String getGameTitle(Context context, String userName, int resourceId) {
        return getGameTitleFormatted(context, userName, resourceId, 1);
    }

    public static String getGameTitleFormatted(Context context, String userName, int resourceId, int type) {
        AccountStorage accountStorage = new AccountStorage(context, userName);
        GameStorage storage = accountStorage.getGameStorage();
        UserConfig2 userConfig = storage.getConfig();
        String name;
        // When no game name is configured, a generic game string is used instead.
        if (TextUtils.isEmpty(userConfig.gameName)) {
            name = ResourceUtils.getString(context, R.string.netease_mpay__game);
        } else {
            name = userConfig.gameName;
        }
        String text = "";

        // type decides how often the name fills the format: once for 1, twice for 2 or 3, and not
        // at all for any other value; getGameTitle uses 1.
        switch (type) {
            case 1:
                text = ResourceUtils.getString(context, resourceId, name);
                break;
            case 2:
            case 3:
                text = ResourceUtils.getString(context, resourceId, name, name);
                break;
            default:
                text = ResourceUtils.getString(context, resourceId);
                break;
        }

        return text;
    }


}
