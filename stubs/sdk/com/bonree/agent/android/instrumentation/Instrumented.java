// Stand-in for the BonRee APM agent's marker (com.bonree.agent.android.instrumentation.Instrumented), which no
// registry serves: its build plugin marks instrumented classes with it. It does nothing.
package com.bonree.agent.android.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Instrumented {
}
