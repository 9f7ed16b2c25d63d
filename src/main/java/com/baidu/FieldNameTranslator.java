/*
 * Strategy that maps a reflective Field to the name it is given.
 */
package com.baidu;

import java.lang.reflect.Field;

public interface FieldNameTranslator {

    public String translateName(Field f);

}
