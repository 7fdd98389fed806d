package com.selrirex.allconnect.android.host;

import android.app.Activity;
import android.os.Bundle;

import com.qualcomm.qce.allplay.clicksdk.AllPlayBlackButtonView;

/**
 * Example for the AllPlay click SDK, a library of controls for other programs: a screen whose
 * content is one AllPlay button (start it with the host's intent step; README, "AllPlay button").
 */
public class AllPlayButtonExample extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new AllPlayBlackButtonView(this));
    }
}
