/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baidu.input.emotion.type.ar.lifemonitor;

class LifeManager$2 {

}
