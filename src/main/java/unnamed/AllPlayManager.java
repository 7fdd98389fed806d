package unnamed;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

/**
 * Keeps the AllPlay zone chosen in the dialog and shows it on every AllPlay button: checked while
 * a zone is chosen, normal otherwise.
 */
public class AllPlayManager {

    private static final AllPlayManager instance = new AllPlayManager();

    private volatile String selectedZoneId;

    public static AllPlayManager getInstance() {
        return instance;
    }

    public void registerView(AllPlayButtonView view) {
        updateView(view);
    }

    public String getSelectedZoneId() {
        return selectedZoneId;
    }

    public void selectZone(String zoneId) {
        selectedZoneId = zoneId;
        for (AllPlayButtonView view : AllPlayButtonView.getAllPlayButtonViews()) {
            updateView(view);
        }
    }

    void updateView(AllPlayButtonView view) {
        if (selectedZoneId != null) {
            view.setCheckedImage();
        } else {
            view.setNormalImage();
        }
    }
}
