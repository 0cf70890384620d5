package com.evbenex.recorder.Recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbenex.recorder.bus.NotificationRecordEvent;

import org.greenrobot.eventbus.EventBus;

/** Receives the "Record" action of the recorder notification and forwards it on the event bus. */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any subscriber to NotificationRecordEvent on the default bus handles the press; the
        // intent's content is ignored.
        EventBus.getDefault().post(new NotificationRecordEvent());
    }
}
