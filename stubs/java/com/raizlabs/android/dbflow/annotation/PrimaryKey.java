// Stand-in for DBFlow's @PrimaryKey (DBFlow is not served): read at run time by FlowManager.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * No autoincrement attribute here, unlike DBFlow's.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
public @interface PrimaryKey {
    
}
