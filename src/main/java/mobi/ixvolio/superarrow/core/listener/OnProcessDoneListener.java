package mobi.ixvolio.superarrow.core.listener;

/**
 * The result of one server call: the value on success, the server's or the error's message on
 * failure.
 */
public interface OnProcessDoneListener<T> {
    void onSuccess(T result);

    void onFailure(String message);
}
