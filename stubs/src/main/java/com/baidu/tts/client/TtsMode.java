// Stand-in for the Baidu TTS SDK (not served; native): synthesis mode.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
