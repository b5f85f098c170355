// Stand-in for the SAF framework's @InjectView: marks a field that Injector fills with the view of the given id.
package cn.salesuite.saf.inject.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 由 Injector.injectInto 用 findViewById(id) 注入的控件字段。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

	int id() default 0;
}
