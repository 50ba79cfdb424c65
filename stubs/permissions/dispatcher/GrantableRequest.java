// Stand-in for PermissionsDispatcher (org.permissionsdispatcher:permissionsdispatcher, not served here):
// permissions.dispatcher.GrantableRequest, as the app calls it.
package permissions.dispatcher;

public interface GrantableRequest {
    void grant();
}
