// Stand-in for the Baidu TTS SDK (not served; native): speaks nothing, but reports each utterance's start and finish in order on the main thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_SPEED = "spd_speed";
    public static final String PARAM_VOLUME = "spd_volume";

    private static SpeechSynthesizer sInstance;

    private final LinkedList<SpeechSynthesizeBag> mQueue = new LinkedList<>();
    private Handler mHandler;
    private SpeechSynthesizerListener mListener;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            SpeechSynthesizeBag bag;
            SpeechSynthesizerListener listener;
            synchronized (SpeechSynthesizer.this) {
                bag = mQueue.poll();
                listener = mListener;
            }
            if (bag != null && listener != null) {
                String id = bag.getUtteranceId();
                // Only these four callbacks fire, back to back in one message, with no audio and
                // never onSynthesizeDataArrived, onSpeechProgressChanged or onError, unlike the
                // SDK, which sends them while it synthesizes and plays.
                listener.onSynthesizeStart(id);
                listener.onSynthesizeFinish(id);
                listener.onSpeechStart(id);
                listener.onSpeechFinish(id);
            }
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) {
            sInstance = new SpeechSynthesizer();
        }
        return sInstance;
    }

    public void setContext(Context context) {
    }

    public synchronized void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void auth(TtsMode mode) {
    }

    public void setParam(String key, String value) {
    }

    public void initTts(TtsMode mode) {
    }

    /** 每句一条主线程消息，按加入的先后逐句报告 */
    public synchronized void batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            mQueue.add(bag);
            handler().post(mNext);
        }
    }

    /** 丢掉还没报告的句子 */
    public synchronized void stop() {
        mQueue.clear();
    }

    private synchronized Handler handler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
