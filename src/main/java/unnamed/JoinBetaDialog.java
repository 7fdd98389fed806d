/*
 * Builds an alert dialog with a join message. The positive button opens the community URL from
 * resources in a browser or app picked by the user, and the negative button dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.selrirex.streambels.R;

public class JoinBetaDialog extends DialogFragment {
  private void openCommunityUrl() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(getString(R.string.community_url)));
    String title = getResources().getString(R.string.chooser_title);
    // Wrapping the intent in a chooser lets the user pick which app handles the link, with a title
    // taken from resources.
    startActivity(Intent.createChooser(intent, title));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Log.d("JoinBetaDialog", "onCreateDialog()");

    return new AlertDialog.Builder(getActivity())
        .setMessage(R.string.join_beta_message)
        .setPositiveButton(R.string.join, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            openCommunityUrl();
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Dismisses this fragment explicitly, so the DialogFragment is removed along with its
            // dialog.
            dismiss();
          }
        })
        .create();
  }
}
