// Stand-in for the SoundTouch audio processing library.
package net.surina.soundtouch;

public class SoundTouch {
}
