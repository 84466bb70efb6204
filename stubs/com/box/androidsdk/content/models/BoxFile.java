// Stand-in for the Box Android SDK, which is not served here: no sign-in, every request fails with BoxException.
package com.box.androidsdk.content.models;

public class BoxFile extends BoxItem {
}
