// Stand-in for the Baidu TTS SDK (not served; native): error reported to the listener.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
