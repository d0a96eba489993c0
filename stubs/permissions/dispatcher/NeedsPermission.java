// Stand-in for the PermissionsDispatcher library (not served here): the @NeedsPermission annotation.
// Marks the method that needs the permissions; the dispatcher calls it once they are granted.
// No annotation processor runs in this build; the dispatcher classes are written as source.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    /** The permissions concerned. */
    String[] value();
}
