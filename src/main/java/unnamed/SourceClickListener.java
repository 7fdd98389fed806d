/*
 * Routes the sources list's row actions to SupportedSourcesDialog. Selecting branches on a
 * case-insensitive "dropbox" name, info opens the tutorial for the source, and logout goes through
 * the same selectSource call as a non-Dropbox selection.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.SupportedSourcesListAdapter;
import com.selrirex.allconnect.android.view.dialogs.SupportedSourcesDialog;

/**
 * Row actions of the sources sheet: Dropbox opens its browser, the other sources are selected.
 */
public class SourceClickListener implements SupportedSourcesListAdapter.SourceActionListener {

    private final SupportedSourcesDialog dialog;

    public SourceClickListener(SupportedSourcesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSelect(String source) {
        // Matches in any case, e.g. "Dropbox" or "DROPBOX".
        if ("dropbox".equalsIgnoreCase(source)) {
            SupportedSourcesDialog.selectDropboxSource(dialog, source);
        } else {
            SupportedSourcesDialog.selectSource(dialog, source);
        }
    }

    @Override
    public void onInfo(String source) {
        SupportedSourcesDialog.openTutorial(dialog, source);
    }

    @Override
    public void onLogout(String source) {
        SupportedSourcesDialog.selectSource(dialog, source);
    }
}
