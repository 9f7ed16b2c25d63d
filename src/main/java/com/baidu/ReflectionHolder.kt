/*
 * Forwards reflection calls to one shared factory, chosen once when the companion is initialized.
 * It uses the full reflection implementation when that class can be loaded and instantiated, and
 * the base factory otherwise.
 */
package com.baidu

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty1

public class ReflectionHolder {

	companion object {

		/**
		 * Only these four exceptions select the fallback; any other failure while loading or
		 * constructing propagates out of companion initialization.
		 */
		private val factory: ReflectionFactoryBase = 
			        (try {
							Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl")
									.newInstance() as ReflectionFactoryBase
					} catch (e: ClassCastException) {
						null
					} catch (e: ClassNotFoundException) {
						null
					} catch (e: InstantiationException) {
						null
					} catch (e: IllegalAccessException) {
						null
					})
						?: ReflectionFactoryBase()

			/**
			 * These static forwarders behave like the factory methods they call, so the result
			 * depends on which factory was picked.
			 */
			@JvmStatic
			fun getOrCreateKotlinClass(javaClass: Class<*>): KClass<*> {
			return factory.getOrCreateKotlinClass(javaClass)
		}

			@JvmStatic
			fun renderLambdaToString(lambda: Lambda<*>): String {

			return factory.renderLambdaToString(lambda)
		}

		/**
		 * The size is zero, so the initializer lambda is never called.
		 */
		private val emptyKClassArray = Array<KClass<*>>(0) { f -> null!!}

			@JvmStatic
			fun function(value: FunctionReference): KFunction<*> {
			return factory.function(value)
		}

				@JvmStatic
				fun mutableProperty1(value: MutablePropertyReference1): KMutableProperty1<*, *> {
			return factory.mutableProperty1(value)
		}
	}
}
