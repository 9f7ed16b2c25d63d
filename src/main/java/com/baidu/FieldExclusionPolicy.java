package com.baidu;

/**
 * Both checks return true to exclude and false to keep the field or class.
 */
public interface FieldExclusionPolicy {

    /**
     * @param fieldInfo
     * @return 如果fieldInfo的属性不需要序列化，返回true
     */
    public boolean shouldSkipField(FieldInfo fieldInfo);

    /**
     * @param clazz
     * @return 如果clazz是不需要序列化的类，返回true
     */
    public boolean isExcludedClass(Class<?> clazz);

}
