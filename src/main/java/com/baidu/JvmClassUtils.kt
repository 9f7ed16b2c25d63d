/*
 * Returns the Java class for a Kotlin class, giving the boxed wrapper when the class is a JVM
 * primitive. It reads the underlying class through ClassBasedDeclarationContainer, so any other
 * KClass implementation fails the cast.
 */
@file:JvmName("JvmClassUtils")

package com.baidu

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

// Primitive classes are mapped to their boxed counterparts.
@Suppress("UNCHECKED_CAST")
fun <T : Any> javaObjectType(kClass: KClass<T>): Class<T> =
    (kClass as ClassBasedDeclarationContainer).jClass.let { jClass ->
        when {
            // Reference types, arrays included, come back unchanged.
            !jClass.isPrimitive -> jClass
            jClass.name == "boolean" -> java.lang.Boolean::class.java
            jClass.name == "char" -> java.lang.Character::class.java
            jClass.name == "byte" -> java.lang.Byte::class.java
            jClass.name == "short" -> java.lang.Short::class.java
            // For example, Int::class has the Java name "int" and yields Integer.
            jClass.name == "int" -> java.lang.Integer::class.java
            jClass.name == "float" -> java.lang.Float::class.java
            jClass.name == "long" -> java.lang.Long::class.java
            jClass.name == "double" -> java.lang.Double::class.java
            jClass.name == "void" -> java.lang.Void::class.java
            else -> jClass
        }
    } as Class<T>
