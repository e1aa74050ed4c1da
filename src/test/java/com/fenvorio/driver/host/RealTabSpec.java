package com.fenvorio.driver.host;

import org.robolectric.annotation.Implements;

/** Host setup: an empty shadow replacing Robolectric's own, so that the real android.widget.TabHost.TabSpec code runs. */
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
