package com.netease.mpay.server;

/**
 * How the server's numbers and flags read: HTTP statuses, the checkstand switches of the game's
 * config, the carrier of the mobile network and how an auto-renewal is signed.
 */
public class CheckstandFlags {

    public static boolean isSuccessStatus(int httpStatus) {
        return httpStatus >= 200 && httpStatus < 300;
    }

    /** The account's flags as AAS takes them: "" for none. */
    public static String toFlagString(String flags) {
        return flags == null ? "" : flags;
    }

    /** A native checkstand switch (for the HarmonyOS or the iOS style): 1 is open. */
    public static class HmCheckstand {
        public static boolean isOpen(int flag) {
            return flag == 1;
        }
    }

    /** An on/off switch of the game's config given as a number (the one-pass agreement state): 1 is on. */
    public static class ServerConfig {
        public static boolean isFlagEnabled(int flag) {
            return flag == 1;
        }
    }

    /** The web checkstand: any value but 0 names one. */
    public static class H5Checkstand {
        public static boolean isConfigured(int flag) {
            return flag != 0;
        }
    }

    /**
     * The carrier of the mobile network as the one-pass login SDK numbers it: 1 China Mobile,
     * 2 China Unicom, 3 China Telecom; other networks (none, Wi-Fi only) have no one-pass login.
     */
    public static class NetworkCarrier {
        private static final String[] CARRIERS = {"cm", "cu", "ct"};

        public static boolean isSupported(int networkType) {
            return networkType >= 1 && networkType <= CARRIERS.length;
        }

        public static String getCarrier(int networkType) {
            return isSupported(networkType) ? CARRIERS[networkType - 1] : null;
        }
    }

    /** The remember-login option of a login asked for by a scanned code: bit 1 offers it, bit 2 checks it at first. */
    public static class RememberLogin {
        public static boolean isEnabled(int flags) {
            return (flags & 1) != 0;
        }

        public static boolean isDefaultChecked(int flags) {
            return isEnabled(flags) && (flags & 2) != 0;
        }
    }

    /** Which checkstand a payment opens, by the game's checkstand mode: 1 the web one, else the native one. */
    public enum Mode {
        NATIVE,
        WEB;

        public static Mode fromValue(int value) {
            return value == 1 ? WEB : NATIVE;
        }
    }

    /** How an auto-renewal agreement is signed: on a web page, or by scanning a QR code. */
    public enum SignType {
        URL,
        QR_CODE
    }
}
