// Stand-in for the PermissionsDispatcher library (not served here): the @OnPermissionDenied annotation.
// Marks the method called when the user denies the permissions.
// No annotation processor runs in this build; the dispatcher classes are written as source.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    /** The permissions concerned. */
    String[] value();
}
