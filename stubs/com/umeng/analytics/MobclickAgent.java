// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): the page timing calls the viewers
// make, which report nothing. The published jar (umsdk common 9.5.2) has no stack map frames, so the JVM
// refuses to load it.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String viewName) {
    }

    public static void onPageEnd(String viewName) {
    }
}
