package com.fenritix.anid.app;

import android.support.v4.content.FileProvider;

import app.fingerprint2.TemplateStore;
import app.server.ServerClient;

import com.fenritix.anid.app.database.AppDatabase;
import com.fenritix.anid.app.fingers.app.FingerScannerManager;
import com.fenritix.anid.app.fingers.app.scan.FingerprintMatchThread;
import com.fenritix.anid.util.EventBusFacade;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as Robolectric starts it for each test (robolectric.properties): every test is a new start of the app,
 * but in the same class loader, so the process-wide singletons and the event bus's subscribers, which a new
 * process would not have, are cleared before AnIDApplication.onCreate sets them up again.
 */
public class TestAnIDApplication extends AnIDApplication {

    @Override
    public void onCreate() {
        try {
            clear(ServerClient.class, "instance");
            if (AppDatabase.getInstance() != null) {
                AppDatabase.getInstance().close();
            }
            clear(AppDatabase.class, "instance");
            clear(TemplateStore.class, "instance");
            Field busField = EventBusFacade.class.getDeclaredField("bus");
            busField.setAccessible(true);
            Object bus = busField.get(null);
            for (String subscribers : new String[] {"handlersByType", "producersByType"}) {
                Field map = Bus.class.getDeclaredField(subscribers);
                map.setAccessible(true);
                ((Map<?, ?>) map.get(bus)).clear();
            }
            FingerprintMatchThread.release();
            FingerScannerManager.releaseInstance();
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
