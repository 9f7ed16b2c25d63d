/*
 * Tracks a moving average of volume samples to detect a stretch of moderate loudness and where it
 * ends. Samples accumulate for the first 1700 ms. After that, each new sample drops the oldest, so
 * the window keeps the count it had at that point. getState reports what the latest addSample saw,
 * while isWhisperDetected stays latched until reset.
 */
package com.baidu.input.ime.voicerecognize;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 对音量的动态采样（实时）
 * 保留一定时间范围内的均值作为判断标准
 *
 */
public class WhisperGuideHelper
{
    private List<Float> samples = new ArrayList<Float>();
    private float sampleSum = 0;
    private long startTime = 0;
    private boolean windowFilled = false;
    private boolean whisperActive = false;
    private boolean whisperDetected = false;
    private int state = 0;// 0无状态 1有哼哼阶段 2结束哼哼阶段

    public void addSample(float sample)
    {
        // Cleared on every call, so state 1 or 2 is visible only until the next sample arrives.
        state = 0;
        if(startTime == 0)
        {
            startTime = System.currentTimeMillis();
            samples.add(sample);
            sampleSum += sample;
        }
        else
        {
            samples.add(sample);
            sampleSum += sample;
            if(!windowFilled && System.currentTimeMillis() - startTime > 1700)
            {
                windowFilled = true;
            }

            if(windowFilled)
            {
                // Example: window [120,200,300,400] with sum 1020. Adding 500 gives 1520, and
                // removing 120 leaves 1400 over 4 samples. That average of 350 lies in (100, 730],
                // so it sets state 1.
                float ave_sample = samples.remove(0);
                sampleSum -= ave_sample;
                ave_sample = sampleSum/samples.size();

                if (!whisperActive)
                {

                    if(ave_sample > 100 && ave_sample <=730)
                    {
                        whisperActive = true;
                        state = 1;
                        whisperDetected = true;

                    }

                }
                else
                {
                    // While active, averages between 730 and 950 keep the phase going. Only an
                    // average above 950 ends it.
                    if (ave_sample > 950)
                    {
                        whisperActive = false;
                        state =2;
                    }

                }

            }
        }
    }

    /**
     * state is not cleared here. The next addSample resets it.
     */
    public void reset()
    {
        samples.clear();
        sampleSum = 0;
        startTime = 0;
        windowFilled = false;
        whisperActive = false;
        whisperDetected = false;
    }
    public int getState()
    {
        return state;
    }
    public boolean isWhisperDetected()
    {
        return whisperDetected;
    }

}
