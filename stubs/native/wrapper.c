/* Stand-in for the native engine library libwrapper.so (the Natives and MPG123Wrapper natives). */
#include <jni.h>
