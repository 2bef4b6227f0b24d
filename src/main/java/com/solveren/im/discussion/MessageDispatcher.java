/*
 * Keeps one lazily built, process-wide dispatcher whose constructor creates a Handler that passes
 * messages with what 48 (new discussion-group message) and their payload to the listener callback,
 * when one is set.
 */
package com.solveren.im.discussion;

import android.os.Handler;
import android.os.Message;

import com.solveren.im.SEIMSdk;
import com.solveren.im.service.SEIMService;

/**
 * 消息通知类
 *
 */
public class MessageDispatcher {

    private static MessageDispatcher instance;
    private SEIMSdk.ResultCallback listener;

    private MessageDispatcher(SEIMService service) {
       // The no-argument Handler binds to the Looper of the thread running this constructor, so
       // the first getInstance call needs a thread that has one.
       new Handler(){
           @Override
           public void handleMessage(Message msg) {
               // 48: 讨论组新消息
               if(msg.what == 48){
                   if(null != listener){
                       listener.onEvent(48, msg.obj);
                   }
               }
           }
       };
    }

    /**
     * Synchronized so racing first calls build one instance; the service argument only matters on
     * the call that creates it.
     */
    public static synchronized MessageDispatcher getInstance(SEIMService service){
        if (instance == null)
        {
            instance= new MessageDispatcher(service);
        }
        return instance;
    }

    /**
     * Drops the instance so the next getInstance builds a new one.
     */
    public static synchronized void reset() {
        instance = null;
    }

}
