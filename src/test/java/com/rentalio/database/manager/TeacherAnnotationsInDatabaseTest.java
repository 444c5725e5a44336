/*
 * Feeds one teacher annotation through FetchTeacherAnnotationHandler as a sync response would. It
 * then reads the stored value back onto link 5 through the database manager. The same record is
 * sent again with status DELETE, and the link must then have no answer. answerOnLink is the read
 * path both checks share, fixed to user 1001 and book 101.
 */
package com.rentalio.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.rentalio.database.controller.DBController;
import com.rentalio.database.datamodel.FetchTeacherAnnotationVO;
import com.rentalio.database.datamodel.LinkVO;
import com.rentalio.database.interfaces.IDBManager;
import com.rentalio.kitaboo.cloudreader.AppReset;
import com.rentalio.kitaboocloud.datamodel.UserVO;
import com.rentalio.services.handler.FetchTeacherAnnotationHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

/** Teacher annotations fetched by the sync, as the local database stores them. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAnnotationsInDatabaseTest {

    @Rule
    public AppReset reset = new AppReset();

    /**
     * Builds a LinkVO holding only its id and lets loadUserinputData fill the user answer for user
     * 1001 and book 101; the result is null when nothing is stored for the link.
     */
    private static String answerOnLink(IDBManager db, Context app, long linkID) {
        LinkVO link = new LinkVO(app);
        link.setLinkID(linkID);
        db.loadUserinputData(link, 1001, 101);
        return link.getUserAnswer();
    }

    @Test
    public void activityInputTheTeacherDeletesIsGone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IDBManager db = DBController.getInstance(app).getManager();
        UserVO user = new UserVO();
        user.setUserID(1001);
        // The user row is inserted before the handler stores data for user 1001.
        db.insertUser(user);

        FetchTeacherAnnotationVO input = new FetchTeacherAnnotationVO();
        input.setType("5");
        input.setUGCID("7001");
        input.setPageID("1");
        input.setFolioID("1");
        input.setTimestamp("2024-01-01 10:00:00");
        input.setCreatedByID(2001);
        input.setUGCData("A river runs here");
        // The metadata is URL-encoded JSON naming LinkID 5, which is the link answerOnLink later
        // queries.
        input.setMetaData(URLEncoder.encode("{\"LinkID\":\"5\"}", "UTF-8"));
        input.setStatus("NEW");
        FetchTeacherAnnotationHandler handler = new FetchTeacherAnnotationHandler(app);
        // Book 101 and user 1001 match the ids answerOnLink reads with, and the list holds the
        // single record.
        handler.handleResponse(101, 1001, new ArrayList<>(Collections.singletonList(input)));
        assertEquals("A river runs here", answerOnLink(db, app, 5));

        // The same object with the same UGC id 7001 is sent again, now marked DELETE.
        input.setStatus("DELETE");
        handler.handleResponse(101, 1001, new ArrayList<>(Collections.singletonList(input)));
        assertNull(answerOnLink(db, app, 5));
    }
}
