/*
 * Stand-in for the Nammu library's PermissionCallback, which no reachable registry serves.
 */
package pl.tajchert.nammu;

public interface PermissionCallback {
    void permissionGranted();

    void permissionRefused();
}
