/*
 * Speaks text through the platform TextToSpeech engine, which initializes asynchronously. Messages
 * arriving before onInit reports success are queued and spoken in arrival order once it does;
 * later messages are spoken immediately. Each message is appended to the engine's queue followed
 * by 100 ms of silence. mIsReady is read and written only while holding this object's lock.
 */
package com.garrilin.czbbbstore.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TextToSpeechDemo implements TextToSpeech.OnInitListener {
	private Context mContext;
    private final TextToSpeech mTextToSpeech;
    private final ConcurrentLinkedQueue<String> mBufferedMessages;
    private boolean mIsReady;

    public TextToSpeechDemo(Context ctx) {
    	mContext = ctx;
        mBufferedMessages = new ConcurrentLinkedQueue<String>();
        // The queue is created before the engine, so it exists whenever onInit runs.
        mTextToSpeech = new TextToSpeech(mContext, this);
    }

    @Override
    public void onInit(int status) {
        // On failure mIsReady stays false and messages keep accumulating in the buffer.
        if (status == TextToSpeech.SUCCESS) {
            Locale locale = Locale.CHINA;
            mTextToSpeech.setLanguage(locale);
            mTextToSpeech.setPitch(1.0f);//设置音调
            mTextToSpeech.setSpeechRate(1.0f);//设置语速
            // Shares the lock with notifyNewMessage so no message can slip in between flushing the
            // buffer and setting the flag.
            synchronized (this) {
                mIsReady = true;
                for (String message : mBufferedMessages) {
                    speakText(message);
                }
                mBufferedMessages.clear();
            }
        }
    }

    public void release() {
        synchronized (this) {
            mTextToSpeech.shutdown();
            // After release, new messages go back into the buffer instead of to the shut-down
            // engine.
            mIsReady = false;
        }
    }

    public void notifyNewMessage(String message) {
        synchronized (this) {
            if (mIsReady) {
                speakText(message);
            } else {
                mBufferedMessages.add(message);
            }
        }
    }

    private void speakText(String message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, "STREAM_NOTIFICATION");
        // QUEUE_ADD appends behind speech already queued rather than interrupting it.
        mTextToSpeech.speak(message, TextToSpeech.QUEUE_ADD, params);
        mTextToSpeech.playSilence(100, TextToSpeech.QUEUE_ADD, params);
    }
}
