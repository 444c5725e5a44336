// Stand-in for the camera book finder's cover recognizer (not rebuilt here): it recognises nothing from the
// camera image; a caller hands it the ISBN of a cover (handIsbn) and it reports that ISBN to the screen.
package coverfinder;

public class CoverRecognizer {

    public interface Listener {
        void onCoverRecognised(String isbn);
    }

    private static CoverRecognizer sRunning;
    private static String sPendingIsbn;

    private Listener mListener;

    /**
     * Hands the ISBN of a cover in front of the camera. It is reported to the recognizer that is
     * running, or to the next one started.
     */
    public static synchronized void handIsbn(String isbn) {
        if (sRunning != null && sRunning.mListener != null) {
            sRunning.mListener.onCoverRecognised(isbn);
        } else {
            sPendingIsbn = isbn;
        }
    }

    public void start(Listener listener) {
        synchronized (CoverRecognizer.class) {
            mListener = listener;
            sRunning = this;
            if (sPendingIsbn != null) {
                String isbn = sPendingIsbn;
                sPendingIsbn = null;
                listener.onCoverRecognised(isbn);
            }
        }
    }

    public void stop() {
        synchronized (CoverRecognizer.class) {
            mListener = null;
            if (sRunning == this)
                sRunning = null;
        }
    }
}
