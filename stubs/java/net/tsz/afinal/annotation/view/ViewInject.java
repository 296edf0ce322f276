/*
 * Stand-in for afinal's ViewInject annotation: the view id to bind a field to, and the name of
 * the activity's method (taking a View) to call when it is clicked.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * afinal's version also names longClick, itemClick, itemLongClick and select handlers.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";
}
