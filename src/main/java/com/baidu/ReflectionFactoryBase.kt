/*
 * Supplies fallback reflection behaviour that needs no full reflection library: classes are
 * wrapped in ClassReference, and function and property references are returned as they are.
 */
package com.baidu

import kotlin.jvm.internal.ClassReference
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty1

public open class ReflectionFactoryBase {

	public open fun getOrCreateKotlinClass(javaClass: Class<*>): KClass<*> {
		// A new wrapper is created on every call, without caching.
		return ClassReference(javaClass)
	}
	
		public open fun renderLambdaToString(lambda: Lambda<*>): String {
		val javaClass = lambda.javaClass
			val supertypes = javaClass.getGenericInterfaces()
			// Takes the first generic interface the lambda class implements and throws if there is
			// none.
			val invokeClass = supertypes[0].toString()
			
			val jvmFunctions = "kotlin.jvm.functions."
		// "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
		// "Function1<java.lang.String, kotlin.Unit>"; other names pass through unchanged.
		return if (invokeClass.startsWith(jvmFunctions)) invokeClass.substring(jvmFunctions.length) else invokeClass
	}

	public open fun function(f: FunctionReference): KFunction<*> {
		return f
	}

	public open fun mutableProperty1(p: MutablePropertyReference1): KMutableProperty1<*, *> {
		return p
	}
}
