package com.fenvorio.driver.host;

import org.robolectric.annotation.Implements;

/** Host setup: an empty shadow replacing Robolectric's own, so that the real android.app.TabActivity code runs. */
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends RealActivityParent {
}
