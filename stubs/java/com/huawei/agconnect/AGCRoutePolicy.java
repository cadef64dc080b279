// Stand-in for the Huawei AppGallery Connect route policy (no registry serves the SDK): the data
// centre a configuration points at.
package com.huawei.agconnect;

public enum AGCRoutePolicy {
    UNKNOWN, CHINA, GERMANY, RUSSIA, SINGAPORE
}
