// Stand-in for the host's dependency-injection annotations (com.baidu.pyramid, not served): a class
// whose providers may be replaced at build time. Nothing processes it here, so the default stays.
package com.baidu.pyramid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Autowired {
}
