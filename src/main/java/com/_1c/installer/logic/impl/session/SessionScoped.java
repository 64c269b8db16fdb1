package com._1c.installer.logic.impl.session;

import com.google.inject.ScopeAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the objects that live for one installation session: one instance each between
 * {@link SessionScope#enter()} and {@link SessionScope#leave()}.
 */
@ScopeAnnotation
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SessionScoped {
}
