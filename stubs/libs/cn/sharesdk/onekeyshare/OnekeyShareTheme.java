// Stand-in for ShareSDK OnekeyShare's themes (not served): the share panel's look.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
