// Stand-in for the brush drawing library.
package drawing.core;

public class DrawDefaults {
}
