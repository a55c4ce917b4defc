/*
 * Deep-link dispatcher whose only source is the given SampleModuleLoader, passed to
 * BaseDeepLinkDelegate as a one-item list.
 */
package com.jalmevia.master;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;

import java.util.Arrays;

public final class DeepLinkDelegate extends BaseDeepLinkDelegate {
    public DeepLinkDelegate(SampleModuleLoader sampleModuleLoader) {
        super(Arrays.asList(sampleModuleLoader));
    }
}
