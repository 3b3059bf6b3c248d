/*
 * Receives a NetworkTask's answer, or word that it was cancelled.
 */
package co.ixnorio.network;

public interface NetworkOperationListener<T> {
    void onFinished(APIData<T> data);

    void onCancelled();
}
