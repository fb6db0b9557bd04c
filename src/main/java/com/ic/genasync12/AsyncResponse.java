package com.ic.genasync12;

/**
 * Receives the reply body of a PostResponseAsyncTask on the main thread.
 */
public interface AsyncResponse {
    void processFinish(String s);
}
