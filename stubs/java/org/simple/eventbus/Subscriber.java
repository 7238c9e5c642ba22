/*
 * Stand-in for org.simple.eventbus.Subscriber of the outside AndroidEventBus library (no registry
 * serves it): marks a one-parameter method that receives the events posted with its tag.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	/**
	 * Required here; AndroidEventBus gives tag a default and adds a mode.
	 */
	String tag();
}
