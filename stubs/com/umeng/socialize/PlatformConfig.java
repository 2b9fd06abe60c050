// Stand-in for the Umeng share/sign-in service's platform settings: takes the app id and secret of each platform.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
    }
}
