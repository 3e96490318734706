package com.fenrorex.universal.dagger.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker for objects whose lifetime is tied to an Activity.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScope {

}
