package co.ixnorio.network;

/**
 * A backend answer: the result, or the error message when the request failed.
 */
public class APIData<T> {
    private final T _result;
    private final String _errorMessage;

    /**
     * NetworkTask sets exactly one of the two; a null result means failure.
     */
    public APIData(T result, String errorMessage) {
        _result = result;
        _errorMessage = errorMessage;
    }

    public T getResult() {
        return _result;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
