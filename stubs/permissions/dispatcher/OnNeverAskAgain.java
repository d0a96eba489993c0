// Stand-in for the PermissionsDispatcher library (not served here): the @OnNeverAskAgain annotation.
// Marks the method called when the user denied the permissions and chose not to be asked again.
// No annotation processor runs in this build; the dispatcher classes are written as source.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnNeverAskAgain {
    /** The permissions concerned. */
    String[] value();
}
