/*
 * Holds the application's display name as a mutable static string.
 */
package multiview;

final class AppInfo {

    public static String appName = "KVM Server";
}
