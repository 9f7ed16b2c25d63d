package com.baidu.input.ai.state;

/**
 * The mode with no voice listening: starting it stops the wake-up and command modes.
 */
public class AIAbsenceVoiceMode extends AIBaseVoiceMode {
}
