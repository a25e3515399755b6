// Stand-in for the Facebook SDK's ShareDialog: a plain stand-in. The app only declares a field of
// this type and never makes or shows one, so it has no members.
package com.facebook.share.widget;

public class ShareDialog {
    private ShareDialog() {}
}
