// Stand-in for the PermissionsDispatcher library (not served here): the @RuntimePermissions
// annotation, marking an activity or fragment that has a dispatcher class.
// No annotation processor runs in this build; the dispatcher classes are written as source.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
