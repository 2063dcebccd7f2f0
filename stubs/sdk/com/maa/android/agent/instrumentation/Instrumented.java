// Stand-in for the MAA APM agent's marker (com.maa.android.agent.instrumentation.Instrumented), which no
// registry serves: its build plugin marks instrumented classes with it. It does nothing.
package com.maa.android.agent.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface Instrumented {
}
