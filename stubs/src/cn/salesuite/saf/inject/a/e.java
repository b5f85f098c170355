// Stand-in for the SAF framework's @InjectView under its obfuscated name a.e (as some screens name it): same meaning.
package cn.salesuite.saf.inject.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 与 InjectView 相同：由 Injector.injectInto 用 findViewById(id) 注入的控件字段。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface e {

	int id() default 0;
}
