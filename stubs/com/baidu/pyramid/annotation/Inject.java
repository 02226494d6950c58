// Stand-in for the host's dependency-injection annotations (com.baidu.pyramid, not served): a
// provider method whose default body stays unless an implementation is injected.
package com.baidu.pyramid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Inject {
    boolean force() default true;
}
