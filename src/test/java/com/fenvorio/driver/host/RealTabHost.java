package com.fenvorio.driver.host;

import org.robolectric.annotation.Implements;

/** Host setup: an empty shadow replacing Robolectric's own, so that the real android.widget.TabHost code runs. */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
}
