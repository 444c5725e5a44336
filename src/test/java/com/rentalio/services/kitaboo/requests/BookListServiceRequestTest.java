/*
 * Feeds BookListServiceRequest a reply body with two books in different formats through fillData,
 * then reads getUserBooks and checks that both titles come back in reply order.
 */
package com.rentalio.services.kitaboo.requests;

import static org.junit.Assert.assertEquals;

import com.rentalio.kitaboocloud.interfaces.IBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The shelf's book list as ServiceManager hands a successful reply to fillData. */
@RunWith(RobolectricTestRunner.class)
public class BookListServiceRequestTest {

    /**
     * Builds one book entry as JSON text; the id goes into both the id field and the ISBN digits,
     * so id 1 gives the ISBN 9780000001.
     */
    private static String book(int id, String title, String format) {
        return "{\"book\":{\"id\":" + id + ",\"isbn\":\"978000000" + id + "\",\"title\":\"" + title
                + "\",\"thumbURL\":\"\",\"formats\":[{\"name\":\"" + format + "\"}]}}";
    }

    @Test
    public void bookOfAnUnknownFormatKeepsTheOthersListed() {
        BookListServiceRequest request = new BookListServiceRequest(RuntimeEnvironment.getApplication(),
                "token", "client-1", "device-1", false);
        request.fillData("{\"responseCode\":200,\"bookList\":[" + book(1, "Alpha", "PDF") + ","
                + book(2, "Beta", "EPUB") + "]}");
        List<String> titles = new ArrayList<>();
        for (IBook book : request.getUserBooks())
            titles.add(book.getBookTitle());
        // List equality also checks order, so the books must come back in the order bookList gives
        // them.
        assertEquals(List.of("Alpha", "Beta"), titles);
    }
}
