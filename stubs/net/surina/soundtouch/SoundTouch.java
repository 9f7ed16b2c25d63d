// Stand-in for the SoundTouch audio processing library.
package net.surina.soundtouch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Audio is passed through unchanged: the settings are kept, the output is a copy of the input.
public class SoundTouch {

    private float pitch;
    private float speed;
    private float rate;

    public void cc(float pitchSemiTones) {
        pitch = pitchSemiTones;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void ar(float rate) {
        this.rate = rate;
    }

    public void bS(String inputPath, String outputPath) throws IOException {
        Files.copy(new File(inputPath).toPath(), new File(outputPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
