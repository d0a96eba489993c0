// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// how the device reaches the network.
package u.aly;

public enum al {
    ACCESS_TYPE_UNKNOWN,
    ACCESS_TYPE_2G_3G,
    ACCESS_TYPE_WIFI
}
