package com.aliyun.iot.aep.sdk.framework.bundle;

import java.util.List;

/**
 * Stand-in for the vendor IoT SDK's page configuration of the plug-in bundles.
 */
public class PageConfigure {
    public List<NavigationConfigure> navigationConfigures;

    public static class NavigationConfigure {
        public String navigationCode;
        public String navigationIntentUrl;
        public String navigationIntentAction;
        public String navigationIntentCategory;
    }
}
