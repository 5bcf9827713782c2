/*
 * Callback that receives the helper built by Utils.getDatabase, on the main thread.
 */
package lt.zalvanor.statusquotes.other;

public interface AsyncResponse {
    void processFinish(AssetDatabaseOpenHelper output);
}
