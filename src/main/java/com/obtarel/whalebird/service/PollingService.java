/*
 * Checks in the background, once per start, whether the user's conversation list has changed, and
 * tells the rest of the app through EventBus when it has. Each start runs one poll on a new thread
 * and then stops that start, so repeated starts by the alarm give one poll each. A fingerprint of
 * the last list is kept in a static field and compared with the new one on each poll.
 */
package com.obtarel.whalebird.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.CustomerResponse;
import com.obtarel.whalebird.bean.Customer;

import org.greenrobot.eventbus.EventBus;

/**
 * Started again every few seconds (ServiceUtils): asks the server for the conversations and posts
 * APPEvents.PollingEvent(true) when they changed since the last poll, so that the chat screens
 * reload.
 */
public class PollingService extends Service {

    /**
     * Static, so it outlives each service instance, which is stopped after every poll. It is null
     * before the first successful poll, so that poll always counts as a change.
     */
    private static String lastState;

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, and the server call blocks, so the poll runs on
        // its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
                // Stops this service only if no newer start has arrived, so an overlapping poll is
                // not cut short.
                stopSelf(startId);
            }
        }).start();
        // Not restarted if the system kills it; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    private void poll() {
        if (!Whalebird.isLoggedIn()) {
            return;
        }
        CustomerResponse response = new UserAction(this).getCustomerList(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        // A failed or empty reply returns without touching lastState, so the next good reply is
        // still compared with the last good one.
        if (response == null || !"success".equals(response.getProcessStatus()) || response.getCustomerList() == null) {
            return;
        }
        // The fingerprint joins id, send time, last content and unread count of each customer,
        // with ';' after each entry. For example, one customer "7" with time "10:00", text "hi"
        // and 2 unread gives "710:00hi2;".
        StringBuilder state = new StringBuilder();
        for (Customer customer : response.getCustomerList()) {
            state.append(customer.getCustomerId()).append(customer.getSendTime()).append(customer.getChatContent())
                    .append(customer.getNotReadNumber()).append(';');
        }
        // Any difference in order, count or a single field counts as a change; equal strings post
        // nothing.
        boolean changed = !state.toString().equals(lastState);
        lastState = state.toString();
        if (changed) {
            EventBus.getDefault().post(new APPEvents.PollingEvent(true));
        }
    }
}
