// Stand-in for ConnectSDK's com.connectsdk.device.DevicePicker: a dialog listing the devices the
// DiscoveryManager found (the stand-in discovery finds none, so the list is empty).
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.discovery.DiscoveryManager;

import java.util.ArrayList;

public class DevicePicker {
    private final Activity mActivity;

    public DevicePicker(Activity activity) {
        mActivity = activity;
    }

    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(mActivity);
        // The list is a snapshot taken when the dialog is built; ConnectSDK's picker list keeps
        // updating as devices are found.
        list.setAdapter(new ArrayAdapter<ConnectableDevice>(mActivity, android.R.layout.simple_list_item_1,
                new ArrayList<ConnectableDevice>(DiscoveryManager.getInstance().getAllDevices().values())));
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(title).setView(list).create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        return dialog;
    }
}
