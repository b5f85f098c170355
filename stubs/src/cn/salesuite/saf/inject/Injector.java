// Stand-in for the SAF framework's Injector: fills an activity's @InjectView fields from its content view.
package cn.salesuite.saf.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import cn.salesuite.saf.inject.annotation.InjectView;

/**
 * 控件注入，在 setContentView 之后调用。
 */
public class Injector {

	/**
	 * 给 activity 所在类声明的每个带 @InjectView 的字段设为 findViewById(id)；
	 * 找不到控件时抛出 IllegalStateException。
	 */
	public static void injectInto(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			if (!field.isAnnotationPresent(InjectView.class)) {
				continue;
			}
			View view = activity.findViewById(field.getAnnotation(InjectView.class).id());
			if (view == null) {
				throw new IllegalStateException("View not found for member " + field);
			}
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException("Cannot set member " + field, ex);
			}
		}
	}
}
