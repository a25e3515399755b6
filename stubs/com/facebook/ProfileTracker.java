// Stand-in for the Facebook SDK's ProfileTracker: a plain stand-in. The app only declares a field
// of this type and never makes or starts one, so it has no members.
package com.facebook;

public abstract class ProfileTracker {
}
