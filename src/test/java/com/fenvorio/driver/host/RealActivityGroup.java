package com.fenvorio.driver.host;

import org.robolectric.annotation.Implements;

/** Host setup: an empty shadow replacing Robolectric's own, so that the real android.app.ActivityGroup code runs. */
@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends RealActivityParent {
}
