package com.rentalio.bookreader.views.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.bookreader.KitabooMobilePlayer;
import com.rentalio.database.controller.DBController;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.cloudreader.LocalServer;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Puts book 101 of the server replacement on the shelf as the app does (sign-in and book list through
 * the service adapter, the rows the shelf stores, the package unpacked into the book's folder) and
 * opens it in the reader with the shelf's extras. Also taps views as a finger would.
 */
class BookOnShelf {

    static final long BOOK_ID = 101;
    private static byte[] sPackage;

    /** Signs alice in, stores her and her books, unpacks book 101 and opens it in the reader. */
    static KitabooMobilePlayer openReader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Constants.DATA = String.valueOf(app.getExternalFilesDir(""));
        Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
        IDBManager db = DBController.getInstance(app).getManager();

        LoginResponse login = (LoginResponse) call(new Request() {
            public void send(IServiceResponseListener l) {
                KitabooServiceAPI.getObject().getServiceAdapter().login("alice", "alice-pass1", l);
            }
        });
        login.setPassword("alice-pass1");
        UserController.getInstance(app).fillUserVOFromResponse(login.getUserVoFromResponse());
        db.insertUser(UserController.getInstance(app).getUserVO());
        final String token = UserController.getInstance(app).getUserVO().getToken();
        BookListServiceResponse list = (BookListServiceResponse) call(new Request() {
            public void send(IServiceResponseListener l) {
                KitabooServiceAPI.getObject().getServiceAdapter().getUserBookList(token, l, false);
            }
        });
        ArrayList<IBook> books = list.getUserBooksVo();
        long userID = UserController.getInstance(app).getUserVO().getUserID();
        db.insertBooks(books);
        db.insertUserBookMapping(userID, books);
        IBook book = null;
        for (IBook b : books)
            if (b.getBookID() == BOOK_ID)
                book = b;

        File folder = new File(Constants.ALLBOOKROOTPATH, String.valueOf(BOOK_ID));
        unzip(bookPackage(), folder);
        db.setBookDownloaded(userID, BOOK_ID, true);

        Intent intent = new Intent(app, KitabooMobilePlayer.class)
                .putExtra("isbn", book.getBookISBN())
                .putExtra("rootPath", folder.getAbsolutePath())
                .putExtra("booktype", "DEFAULT")
                .putExtra("title", book.getBookTitle())
                .putExtra("bookid", book.getBookID())
                .putExtra("prepackedbook", false)
                .putExtra("classAssociated", book.IsClassAssociated())
                .putExtra("chapteraccess", book.getBookChapterAccess());
        KitabooMobilePlayer reader = Robolectric.buildActivity(KitabooMobilePlayer.class, intent).setup().get();
        idle(100);
        return reader;
    }

    interface Request {
        void send(IServiceResponseListener listener);
    }

    /** Sends a request through the app's service adapter and waits for its answer. */
    static IServiceResponse call(Request request) throws Exception {
        final IServiceResponse[] result = new IServiceResponse[1];
        request.send(new IServiceResponseListener() {
            public void requestCompleted(IServiceResponse response) {
                result[0] = response;
            }

            public void requestErrorOccured(ServiceException e) {
                throw new AssertionError("request failed: " + e);
            }
        });
        for (int i = 0; i < 400 && result[0] == null; i++)
            idle(20);
        if (result[0] == null)
            throw new AssertionError("no answer from the server");
        return result[0];
    }

    private static byte[] bookPackage() throws Exception {
        if (sPackage == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new URL(LocalServer.ROOT + "files/books/101/book.zip").openStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
            }
            sPackage = out.toByteArray();
        }
        return sPackage;
    }

    private static void unzip(byte[] zip, File folder) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File target = new File(folder, e.getName());
                target.getParentFile().mkdirs();
                if (e.isDirectory())
                    continue;
                try (FileOutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                }
            }
        }
    }

    /** Runs the main looper's clock for the given time, letting background threads answer too. */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /** Runs the clock until the condition holds (background answers included); fails after 8 s. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
            idle(20);
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The reader's link view whose link has this tooltip, on the page shown. */
    static LinkView link(Activity reader, String tooltip) {
        ArrayList<View> views = new ArrayList<View>();
        collect(reader.getWindow().getDecorView(), views);
        for (View v : views)
            if (v instanceof LinkView && ((LinkView) v).getData() != null
                    && tooltip.equals(((com.rentalio.database.datamodel.LinkVO) ((LinkView) v).getData()).getTooltip()))
                return (LinkView) v;
        throw new AssertionError("no link '" + tooltip + "' on the page");
    }

    static void collect(View view, ArrayList<View> out) {
        out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** A finger's tap on the view: down and up, then the double-tap wait so the tap is confirmed. */
    static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(400);
    }
}
