/*
 * Runtime field annotation whose value ConferenceModelBase matches against change ids by
 * reflection.
 */
package com.zalmevik.conference.engine.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChangeId {
    int value();
}
