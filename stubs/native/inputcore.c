/*
 * Stand-in for the input core's native library. ImeCore loads it when its class initializes;
 * the core itself is the Java class com.baidu.input.PlumCore, so the library only has to load.
 */

#define JNI_VERSION_1_6 0x00010006

int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
