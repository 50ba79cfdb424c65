// In-memory stand-in for Realm (io.realm.annotations.LinkingObjects); Realm's native core does not load on a JVM.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * In-memory stand-in for Realm's @LinkingObjects: the field is a live result of the objects whose
 * field named by value links to this one. Read by reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LinkingObjects {
    String value();
}
