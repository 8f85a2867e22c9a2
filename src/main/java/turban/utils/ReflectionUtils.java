/*
 * Reflection helpers: one collects the names of public methods that carry a given annotation type,
 * and the other calls a no-argument method by name on an object.
 */
package turban.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils {
	public static List<String> getMethodNamesWithAnnotation(Object obj, Class<? extends Annotation> annotationClass) {
		return getMethodNamesWithAnnotation(obj.getClass(), annotationClass);
	}

	public static List<String> getMethodNamesWithAnnotation(Class<?> clazz, Class<? extends Annotation> annotationClass) {
		List<String> list = new ArrayList<String>();

		// getMethods returns public methods, inherited ones included, so overloads that share the
		// annotation each add the same name again.
		Method[] arrMethods = clazz.getMethods();
		for (Method method : arrMethods) {
			Annotation[] arrAnnotations = method.getAnnotations();
			for (Annotation annotation : arrAnnotations) {
				Class<? extends Annotation> objAnnotationClass = annotation.annotationType();
				if (objAnnotationClass.equals(annotationClass)) {
					list.add(method.getName());
					// Stops scanning this method's annotations after the first match, so each
					// method adds its name at most once.
					break;
				}
			}
		}

		return list; 
	}

	public static void invokeSimpleMethod(Object obj, String strMethodName) throws Exception {
		Class<?> clazz = obj.getClass();
		// Only methods declared directly on the object's runtime class are found, and a missing
		// name makes this throw NoSuchMethodException.
		Method method = clazz.getDeclaredMethod(strMethodName);
		ErrorHandler.Assert(method != null, true, ReflectionUtils.class, "Method void {0}() could not be found at object [{1}]!", strMethodName, obj);
		method.invoke(obj);
	}
}
