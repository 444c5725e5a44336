package com.rentalio.kitaboo.cloudreader;

import android.os.AsyncTask;

import com.rentalio.kitaboo.constants.threadpool.GlobalThreadPool;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drops the app's singletons after each test. Robolectric gives every test a new application and data
 * folder but keeps the classes loaded, so a singleton made in one test would still hold the last test's
 * context and database. First it drops the AsyncTasks still queued on the shared serial executor (the
 * shelf queues a 4.5 s delayed sync broadcast at every start and close, which would hold up later tests'
 * tasks) and lets the tasks still running on the app's pools end, so that none makes a singleton again
 * for the next test. Before each test it lets the earlier tests' garbage be finalized. Use as {@code @Rule public AppReset reset = new AppReset();}.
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
    protected void before() {
        // the last tests' unclosed cursors and databases are finalized now, not while this test uses SQLite
        for (int i = 0; i < 2; i++) {
            System.gc();
            System.runFinalization();
        }
    }

    @Override
    protected void after() {
        try {
            Object serial = AsyncTask.SERIAL_EXECUTOR;
            Field queued = serial.getClass().getDeclaredField("mTasks");
            Field running = serial.getClass().getDeclaredField("mActive");
            queued.setAccessible(true);
            running.setAccessible(true);
            synchronized (serial) {
                ((ArrayDeque<?>) queued.get(serial)).clear();
            }
            // the serial task running now (mostly that 4.5 s wait) is not waited for; 10 s at most
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            ThreadPoolExecutor appTasks = (ThreadPoolExecutor) GlobalThreadPool.THREAD_POOL_EXECUTOR;
            for (int i = 0; i < 400 && (tasks.getActiveCount() > (running.get(serial) == null ? 0 : 1)
                    || appTasks.getActiveCount() + appTasks.getQueue().size() > 0); i++)
                Thread.sleep(25);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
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
