/*
 * Builds a single-choice list of AllPlay zones with the phone row first, plus a parallel list of
 * zone ids whose position 0 holds null. On opening, the current selection from AllPlayManager is
 * checked. A click passes the id at that row to selectZone and closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualcomm.qce.allplay.controllersdk.PlayerManager;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the AllPlay zones; choosing one makes it the AllPlay output, "This phone" clears it.
 */
public class AllPlayDialog extends AlertDialog {

    /**
     * Parallel to the adapter's names: index i holds the zone id shown at row i, with null for the
     * phone row.
     */
    private final List<String> zoneIds = new ArrayList<>();

    public AllPlayDialog(Context context) {
        super(context);
        setTitle(R.string.allplay_select_zone);

        PlayerManager playerManager = PlayerManager.getInstance();
        List<String> names = new ArrayList<>();
        names.add(context.getString(R.string.allplay_this_phone));
        zoneIds.add(null);
        for (Zone zone : playerManager.getAvailableZones()) {
            zoneIds.add(zone.getID());
            names.add(playerManager.getDisplayNameForZone(zone.getID()));
        }

        ListView list = new ListView(context);
        list.setId(R.id.allplay_zones);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        // indexOf gives -1 when the stored id is no longer among the zones, and Math.max turns
        // that into row 0, the phone. A null selection matches the null at index 0.
        list.setItemChecked(Math.max(0, zoneIds.indexOf(AllPlayManager.getInstance().getSelectedZoneId())), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 passes null, which clears the AllPlay output.
                AllPlayManager.getInstance().selectZone(zoneIds.get(position));
                dismiss();
            }
        });
        setView(list);
    }
}
