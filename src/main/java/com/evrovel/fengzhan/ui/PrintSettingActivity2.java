/*
 * Lets the user switch printing on, choose a label size and pick a paired Bluetooth printer.
 * initData restores the saved switch and size, wires the listeners and asks for BLUETOOTH_CONNECT
 * if it is missing. onResume then fills the device list and the current-printer label. loadDevices
 * fills the device list and the adapter's labels together, so a clicked position indexes both.
 * Picking a device saves its name and address and then calls the inherited reConnectPrint.
 */
package com.evrovel.fengzhan.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrovel.fengzhan.R;
import com.evrovel.fengzhan.base.BaseActivity;
import com.evrovel.fengzhan.utils.SPUtils;
import com.evrovel.fengzhan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Print settings: the per-user print switch and label size (currentUser + "print_open" /
 * "print_model"), and the printer picked from the paired Bluetooth devices ("bluetooth" and
 * "bluetoothaddress", shared by all users). Every change is saved at once.
 */
public class PrintSettingActivity2 extends BaseActivity {
    private static final int REQUEST_BLUETOOTH = 1;

    private TextView currentPrinter;
    private TextView deviceEmpty;
    private ArrayAdapter<String> deviceAdapter;
    /**
     * Kept in the same order as the adapter's labels, so a clicked list position maps straight
     * back to its device.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private String currentUser;

    @Override
    public int getResID() {
        return R.layout.print_setting2;
    }

    @Override
    public void initData() {
        // The user name prefixes the print keys, so each user keeps their own switch and size;
        // with no saved user the prefix is empty.
        currentUser = (String) SPUtils.get(getContext(), "currentUser", "");
        currentPrinter = findViewById(R.id.current_printer);
        deviceEmpty = findViewById(R.id.device_empty);

        Switch printSwitch = findViewById(R.id.print_switch);
        // Stored as int 1 or 0 rather than boolean; the default 0 means printing starts switched
        // off.
        printSwitch.setChecked((int) SPUtils.get(getContext(), currentUser + "print_open", 0) == 1);
        printSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                SPUtils.put(getContext(), currentUser + "print_open", isChecked ? 1 : 0));

        // print_model 0 is the 480x320 page, 1 the 320x240 page.
        RadioGroup modelGroup = findViewById(R.id.print_model_group);
        int model = (int) SPUtils.get(getContext(), currentUser + "print_model", 0);
        // Any saved value other than 0 selects the 320x240 option.
        modelGroup.check(model == 0 ? R.id.print_model_0 : R.id.print_model_1);
        // Both listeners are attached only after the saved state is applied, so restoring the
        // choice does not write it back.
        modelGroup.setOnCheckedChangeListener((group, checkedId) ->
                SPUtils.put(getContext(), currentUser + "print_model", checkedId == R.id.print_model_0 ? 0 : 1));

        ListView deviceList = findViewById(R.id.device_list);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPrinter(devices.get(position));
            }
        });
        // Below Android 12 hasBluetoothPermission is always true, so the request is only made on
        // newer systems.
        if (!hasBluetoothPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQUEST_BLUETOOTH);
        }
    }

    @Override
    protected void onResume() {
        // BaseActivity.onResume clears the saved printer if it is no longer paired, so the list
        // and label are refreshed after it (also after pairing in the system settings).
        super.onResume();
        if (hasBluetoothPermission()) {
            loadDevices();
        }
        showCurrentPrinter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, the onResume that follows the permission dialog loads the list.
        if (requestCode == REQUEST_BLUETOOTH && !hasBluetoothPermission()) {
            ToastUtil.getInstance().showCenter("没有蓝牙权限，无法选择打印机");
        }
    }

    /**
     * From Android 12 the paired devices can only be read with BLUETOOTH_CONNECT.
     */
    private boolean hasBluetoothPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(this,
                Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    private void loadDevices() {
        // Both lists are cleared first so repeated onResume calls do not duplicate entries. If
        // Bluetooth is missing or off, both lists stay empty and the empty hint is shown.
        devices.clear();
        deviceAdapter.clear();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ToastUtil.getInstance().showCenter("设备不支持蓝牙");
        } else if (!bluetoothAdapter.isEnabled()) {
            ToastUtil.getInstance().showCenter("请先打开蓝牙");
        } else {
            for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                devices.add(device);
                deviceAdapter.add(deviceLabel(device.getName(), device.getAddress()));
            }
        }
        deviceEmpty.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void selectPrinter(BluetoothDevice device) {
        // A device can report a null name. It is stored as empty so deviceLabel falls back to the
        // bare address.
        String name = device.getName() == null ? "" : device.getName();
        SPUtils.put(getContext(), "bluetooth", name);
        // showCurrentPrinter decides whether a printer is chosen from the address alone; the name
        // is only shown beside it.
        SPUtils.put(getContext(), "bluetoothaddress", device.getAddress());
        showCurrentPrinter();
        ToastUtil.getInstance().showCenter("正在连接打印机");
        reConnectPrint();
    }

    private void showCurrentPrinter() {
        String address = (String) SPUtils.get(getContext(), "bluetoothaddress", "");
        if (TextUtils.isEmpty(address)) {
            currentPrinter.setText("当前打印机：未选择");
        } else {
            currentPrinter.setText("当前打印机：" + deviceLabel((String) SPUtils.get(getContext(), "bluetooth", ""), address));
        }
    }

    private String deviceLabel(String name, String address) {
        // Example: name "P1" with address "00:11:22:33:44:55" gives "P1 (00:11:22:33:44:55)"; a
        // null or empty name gives just the address.
        return TextUtils.isEmpty(name) ? address : name + " (" + address + ")";
    }
}
