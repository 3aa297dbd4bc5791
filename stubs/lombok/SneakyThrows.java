// Stands in for Project Lombok's @SneakyThrows annotation (lombok is not on the build's class path).
// The methods it marks here catch their checked exceptions themselves, so it only marks them.
package lombok;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.SOURCE)
public @interface SneakyThrows {
    Class<? extends Throwable>[] value() default {};
}
