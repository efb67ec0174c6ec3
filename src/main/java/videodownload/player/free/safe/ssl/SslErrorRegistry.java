/*
 * Process-wide store that keeps WebView SSL error handlers until they are answered, keyed by ids
 * from an increasing counter. A caller registers a handler with addPendingError and passes the
 * returned id on. Whoever holds the id later looks up the entry and calls proceed or cancel on it,
 * which answers the handler and removes the entry, so a second lookup with the same id returns
 * null.
 */
package videodownload.player.free.safe.ssl;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.HashMap;
import java.util.Map;

public class SslErrorRegistry {

    private static SslErrorRegistry instance;

    /**
     * Only increased, never reset here, so no id is handed out twice while the instance lives.
     */
    private long lastId = 0;
    @SuppressLint("UseSparseArrays")
    private Map<Long, PendingSslError> pendingErrors = new HashMap<Long, SslErrorRegistry.PendingSslError>();

    public static SslErrorRegistry getInstance() {
        if (instance == null) {
            synchronized (SslErrorRegistry.class) {
                if (instance == null) {
                    instance = new SslErrorRegistry();
                }
            }
        }
        return instance;
    }

    public static class PendingSslError {

        private SslErrorHandler handler;
        private SslError error;
        private long contextId;

        public SslError getError() {
            return error;
        }

        /**
         * Answers the handler first, then drops the entry under its own id.
         */
        public void proceed() {
            handler.proceed();
            SslErrorRegistry.getInstance().removePendingError(contextId);
        }

        public void cancel() {
            handler.cancel();
            SslErrorRegistry.getInstance().removePendingError(contextId);
        }

    }

    /**
     * Holds the handler until it is answered and returns its id, which starts at 1; SSLDialog reads
     * it from the "SafeSslErrorContext" extra.
     */
    public long addPendingError(SslErrorHandler handler, SslError error) {
        PendingSslError pendingError = new PendingSslError();
        pendingError.handler = handler;
        pendingError.error = error;
        pendingError.contextId = ++lastId;
        pendingErrors.put(pendingError.contextId, pendingError);
        return pendingError.contextId;
    }

    /**
     * Returns null for an id never issued or already answered.
     */
    public PendingSslError getPendingError(long errorId) {
        if (!pendingErrors.containsKey(errorId)) {
            return null;
        } else {
            return pendingErrors.get(errorId);
        }
    }

    public void removePendingError(long errorId) {
        if (!pendingErrors.containsKey(errorId)) {
            return;
        } else {
            pendingErrors.remove(errorId);
        }
    }

}
