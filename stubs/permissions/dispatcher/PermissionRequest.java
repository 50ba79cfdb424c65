// Stand-in for PermissionsDispatcher (org.permissionsdispatcher:permissionsdispatcher, not served here):
// permissions.dispatcher.PermissionRequest, as the app calls it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
