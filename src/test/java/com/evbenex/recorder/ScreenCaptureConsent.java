/*
 * Builds the Intent that the screen-capture consent screen would return after approval, so tests
 * can hand it to the app. A Binder carries a dynamic proxy of IMediaProjection as its local
 * interface. Code that turns the extra back into a projection therefore gets the proxy without
 * reaching any system service.
 */
package com.evbenex.recorder;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IInterface;

import java.lang.reflect.Proxy;

/**
 * The system's part of screen capture: the result the consent screen returns, carrying a
 * projection token that MediaProjectionManager.getMediaProjection accepts.
 */
final class ScreenCaptureConsent {
    static final int RESULT_OK = Activity.RESULT_OK;

    static Intent granted() {
        Binder token = new Binder();
        // The proxy answers asBinder with the token and every boolean method with true. It answers
        // int and long methods with 0, and any other method with null.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return token;
                    if (type == boolean.class) return true;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    return null;
                });
        // Registering the proxy under the interface's descriptor lets queryLocalInterface on the
        // token return it directly, with no cross-process call.
        token.attachInterface((IInterface) projection, IMediaProjection.class.getName());
        Intent data = new Intent();
        data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return data;
    }
}
