package com.rentalio.kitaboo.cloudreader;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Drops the app's singletons after each test. Robolectric gives every test a new application and data
 * folder but keeps the classes loaded, so a singleton made in one test would still hold the last test's
 * context and database. Use as {@code @Rule public AppReset reset = new AppReset();}.
 */
public class AppReset extends ExternalResource {

    private static final String[][] SINGLETONS = {
            {"com.rentalio.database.controller.DBController", "sInstance"},
            {"com.rentalio.database.manager.sub.BookShelfDBManager", "dbManager"},
            {"com.rentalio.kitaboocloud.controller.UserController", "_instance"},
            {"com.rentalio.kitaboocloud.controller.ReceiverManager", "_ref"},
            {"com.rentalio.services.manager.ServiceManager", "sInstance"},
            {"com.rentalio.services.background.SyncAdapter", "mSyncAdapterFinishListener"},
            {"com.rentalio.services.background.SyncService", "sSyncAdapter"},
            {"com.rentalio.download.controller.DownloadController", "mInstance"},
            {"com.rentalio.bookreader.notifier.GlobalDataManager", "mInstance"},
            {"com.rentalio.bookreader.notifier.GlobalBookPositionManager", "mInstance"},
            {"com.rentalio.bookreader.helper.InlineVideoHelper", "mInstance"},
            {"com.rentalio.epubreader.database.DatabaseManager", "mManager"},
            {"com.rentalio.epubreader.Utility.GlobalDataHolder", "sInstance"},
            {"com.rentalio.epubreader.BackgroundWorker.EpubPageHelper", "INSTANCE"},
    };

    @Override
    protected void after() {
        for (String[] singleton : SINGLETONS) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(singleton[0] + "." + singleton[1], e);
            }
        }
    }
}
