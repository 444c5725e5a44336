package com.rentalio.bookreader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.download.controller.DownloadController;
import com.rentalio.kitaboo.constants.Constants;
import com.rentalio.kitaboo.constants.utils.Utils;
import com.rentalio.kitaboocloud.controller.UserController;
import com.rentalio.kitaboocloud.datamodel.UserBookVO;
import com.rentalio.kitaboocloud.interfaces.IBook;
import com.rentalio.kitaboocloud.interfaces.IDownloadable;
import com.rentalio.kitaboocloud.listeners.DownloadCompleteListener;
import com.rentalio.services.adapter.KitabooServiceAPI;
import com.rentalio.services.exception.ServiceException;
import com.rentalio.services.interfaces.IServiceResponse;
import com.rentalio.services.kitaboo.response.BookDownloadServiceResponse;
import com.rentalio.services.kitaboo.response.BookListServiceResponse;
import com.rentalio.services.kitaboo.response.LoginResponse;
import com.rentalio.services.listener.IServiceResponseListener;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Puts book 101 on the device as the shelf does (alice signs in, the book list is stored, the
 * server's package is downloaded and unpacked by the app's download manager) and builds the intent
 * the shelf (MobileBookView) opens the reader with.
 */
class ShelfBook {

    static final long BOOK_ID = 101;

    static Intent downloadAndOpen(Class<?> reader) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Constants.DATA = String.valueOf(app.getExternalFilesDir(""));
        Constants.ALLBOOKROOTPATH = Constants.DATA + "/" + Constants.getROOTFOLDER();
        IDBManager db = DBController.getInstance(app).getManager();
        db.initBookshelfDB(app);

        LoginResponse login = (LoginResponse) call(l -> KitabooServiceAPI.getObject().getServiceAdapter()
                .login("alice", "alice-pass1", l));
        UserController.getInstance(app).fillUserVOFromResponse(login.getUserVoFromResponse());
        long userID = db.insertUser(UserController.getInstance(app).getUserVO());
        String token = UserController.getInstance(app).getUserVO().getToken();

        ArrayList<IBook> books = ((BookListServiceResponse) call(l -> KitabooServiceAPI.getObject()
                .getServiceAdapter().getUserBookList(token, l, false))).getUserBooksVo();
        db.insertBooks(books);
        db.insertUserBookMapping(userID, books);
        UserBookVO book = null;
        for (IBook b : books)
            if (b.getBookID() == BOOK_ID)
                book = (UserBookVO) b;

        String url = ((BookDownloadServiceResponse) call(l -> KitabooServiceAPI.getObject().getServiceAdapter()
                .getUserBookDownload(BOOK_ID, token, "ANDROID", l))).getBookURL();
        book.setDownloadURI(url);
        final boolean[] done = new boolean[2];
        DownloadController.getInstance(app).getDownloadManager().addToQue(book, userID, new DownloadCompleteListener() {
            @Override
            public void downloadCompleted(IDownloadable sender, boolean fromService) {
                done[0] = done[1] = true;
            }

            @Override
            public void downloadIntrrupted(IDownloadable sender) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
        if (!done[1])
            throw new AssertionError("download of book " + BOOK_ID + " failed");
        db.setBookDownloaded(BOOK_ID, userID, true);

        String path = Utils.getBookFolderPathCompat("" + BOOK_ID, book.getBookISBN());
        return new Intent(app, reader)
                .putExtra(".orientation", app.getResources().getConfiguration().orientation)
                .putExtra(".left", 0).putExtra(".top", 0).putExtra(".width", 0).putExtra(".height", 0)
                .putExtra("isbn", book.getBookISBN())
                .putExtra("rootPath", path)
                .putExtra("booktype", com.rentalio.bookreader.utils.Utils
                        .readBookTypeFromXMLFile(path + "/assets/xml-bin/eBook.xml").toString())
                .putExtra("title", book.getBookTitle())
                .putExtra("bookid", book.getBookID())
                .putExtra("dictid", book.getDictionaryId())
                .putExtra("prepackedbook", book.IsPrepackedBook())
                .putExtra("classAssociated", book.IsClassAssociated())
                .putExtra("chapteraccess", book.getBookChapterAccess())
                .putExtra("bookversion", book.getUpdatedBookVersion())
                .putExtra("bookMaxHeighlights", book.getMaxHighlight())
                .putExtra("bookMaxWords", book.getMaxWords());
    }

    /** Runs a service call and waits for its answer on the main looper. */
    private static IServiceResponse call(Consumer<IServiceResponseListener> request) throws Exception {
        final Object[] answer = new Object[1];
        request.accept(new IServiceResponseListener() {
            @Override
            public void requestCompleted(IServiceResponse response) {
                answer[0] = response;
            }

            @Override
            public void requestErrorOccured(ServiceException exception) {
                answer[0] = exception != null ? exception : new Exception("no answer");
            }
        });
        idleUntil(() -> answer[0] != null);
        if (answer[0] instanceof Exception)
            throw (Exception) answer[0];
        return (IServiceResponse) answer[0];
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
