package com.jalmevia.master;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

/**
 * deeplinkdispatch's processor makes SampleModuleLoader, which DeepLinkDelegate takes, from this.
 */
@DeepLinkModule
public class SampleModule {
}
