// Stand-in for the Live2D model runtime; it draws nothing.
package jp.live2d;

// A model with no parts: no hit areas, an empty canvas.
public class ALive2DModel {

    public int tH(String drawId) {
        return -1;
    }

    public float[] Bs(int index) {
        return new float[0];
    }

    public float bOa() {
        return 0;
    }

    public float bOb() {
        return 0;
    }

    public void bOd() {
    }

    public void bOe() {
    }
}
