/*
 * Maps animation progress to a bounce. Over the first half it rises to 1 at 0.25 and falls back to
 * 0. Each of the next four eighths holds one full sine cycle, with peaks of 1/3, 1/6, 1/9 and then
 * 1/12. Each piece is 0 at its boundaries, and 0 is returned from 1 onward.
 */
package com.baidu.input.ime.logoanim;

import android.animation.TimeInterpolator;

public class EmojiInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        if(input < 0.5000f) {
            return (float)Math.sin(2 * Math.PI * input);
        }else if(input < (float)625 / 1000){
            return (float)(Math.sin(16 * Math.PI * input - 7 * Math.PI)/3);
        }else if(input < 0.750f){
            return (float)(Math.sin(16 * Math.PI * input - 9 * Math.PI)/6);
        }else if(input < 0.875f){
            return (float)(Math.sin(16 * Math.PI * input - 11 * Math.PI)/9);
        }else if(input < 1f){
            return (float)(Math.sin(16 * Math.PI * input - 13 * Math.PI)/12);
        }
        return 0f;
    }
}
