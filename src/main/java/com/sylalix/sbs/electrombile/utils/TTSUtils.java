/*
 * Wraps one platform TextToSpeech engine per instance. ttsCreate must run first, because ttsSpeak
 * and ttsDestroy use the field without a null check, while ttsStop checks it. The engine
 * initialises asynchronously, and Chinese is set only in the success callback, so speech requested
 * earlier may use another language. ttsSpeak stops current speech on the calling thread, then
 * queues the new text from a new background thread at pitch 1.5 and normal rate.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;

import java.util.Locale;

public class TTSUtils {
    private TextToSpeech textToSpeech;//创建自带语音对象

    public void ttsCreate(Context context) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                //判断是否初始化成功
                if (status == TextToSpeech.SUCCESS) {
                    //默认设定语言为中文
                    textToSpeech.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    public void ttsStop(){
        if (textToSpeech!=null){
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    /**
     * Requires a prior ttsCreate call; stops any speech and shuts the engine down.
     */
    public void ttsDestroy(){
        textToSpeech.stop();
        textToSpeech.shutdown();
    }

    public void ttsSpeak(final String content) {
        // Stopping happens on the caller's thread before the handoff, so the background check
        // below normally finds the engine idle.
        if (textToSpeech.isSpeaking()){
            textToSpeech.stop();
        }
            new Thread() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void run() {
                    super.run();
                    //这里必须重新判断一下，因为在那个时间段内很有可能你的引擎被销毁
                    if (textToSpeech != null&&!textToSpeech.isSpeaking()) {
                        //设置音调
                        textToSpeech.setPitch(1.5f);
                        //设置说话的速度
                        textToSpeech.setSpeechRate(1.0f);
                        // The four-argument speak overload is the API 21 one. Every utterance uses
                        // the same id "1", and text is dropped rather than queued if the engine is
                        // still speaking when this thread runs.
                        textToSpeech.speak(content,
                                //追加到语音队列
                                TextToSpeech.QUEUE_ADD, null, "1");
                    }
                }
            }.start();
    }
}
