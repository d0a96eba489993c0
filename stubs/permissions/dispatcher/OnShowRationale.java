// Stand-in for the PermissionsDispatcher library (not served here): the @OnShowRationale annotation.
// Marks the method that explains why the permissions are needed; it gets a PermissionRequest to proceed or cancel.
// No annotation processor runs in this build; the dispatcher classes are written as source.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
    /** The permissions concerned. */
    String[] value();
}
