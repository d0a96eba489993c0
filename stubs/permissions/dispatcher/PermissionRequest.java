// Stand-in for the PermissionsDispatcher library (not served here): the request handed to an
// @OnShowRationale method; after explaining, the app either goes on to ask or gives up.
package permissions.dispatcher;

public interface PermissionRequest {
    /** Asks the system for the permissions. */
    void proceed();

    /** Gives up, as if the user had denied them. */
    void cancel();
}
