// Stand-in for the Facebook SDK's profile of the signed-in user.
package com.facebook;

public class Profile {
    /** No profile can be fetched without a current token; the stand-in never has a live one. */
    public static void fetchProfileForCurrentAccessToken() {
    }
}
