/*
 * Callbacks a tag upload reports to: progress, then an error or success.
 */
package unnamed;

public interface TagUploadView {
    void showProgress();

    void onError(Throwable t);

    void onSuccess();
}
