/*
 * Time-pitch parameters for a sound effect; TransSoundFunction fills speed from the JSON key rate,
 * and pitch and tempo from keys of the same name.
 */
package com.baidu.input.emotion.type.ar.armake.data;

public class TimePitchSoundConfig implements ISoundConfig {
    /**
     * Defaults of speed 1.0 and pitch and tempo 0.0 match TransSoundFunction's optDouble
     * fallbacks.
     */
    private float speed = 1.0f;
    private float pitch = 0.0f;
    private float tempo = 0.0f;
    private float spareValue = 0.0f;

    //getter and setter

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public float getTempo() {
        return tempo;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }
}
