/*
 * Adapts a CPCL page builder and a Bluetooth printer link to the ZTOPrinter contract. Drawing
 * calls only add to a shared static page object, and print sends that page's bytes over the
 * current link. Connect, status and device-info calls are made blocking: each sends a request,
 * then polls the msgflag or msgString field every 5 ms. printerObserverCallback and
 * printerReadMsgCallback set those fields when the link reports a state change or incoming bytes.
 * Call init before connect so the instance is registered to receive those callbacks.
 */
package ixlavik.cpcl;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.brivitro.printer.DeviceInfo;
import com.brivitro.printer.ZTOPrinter;
import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

import java.io.UnsupportedEncodingException;

public class zkBluetoothPrinter implements ZTOPrinter, PrinterObserver {
    /**
     * Static, so every instance shares one page buffer, and cleanCache or setPageSize on any
     * instance clears it for all.
     */
    private static _PrinterPageImpl impl = new _PrinterPageImpl();
    BluetoothEdrConfigBean localBluetoothEdrConfigBean;
    /**
     * Null until the first connect(BluetoothDevice); the observer callback uses it to ignore
     * events from any other link.
     */
    PrinterInterface<BluetoothEdrConfigBean> printerInterface;
    private ConnectListener connectListener;
    private PrintListener printListener;

    /**
     * Reported as the SDK version in deviceInfo on every connect.
     */
    private String vison = "ixlavikPrinter_1_6";
    /**
     * One object reused across connections; connect and getDevice overwrite its fields, so a
     * reference handed out earlier sees later values.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    @Override
    public void cleanCache() {
        impl.clear();
    }

    //设置设备名称
    @Override
    public void setDeviceName(String name) {

    }

    /**
     * 初始化（执行此方法进行监听，否则返回消息无法实现回调）
     *
     * @param connectListener 连接和断开连接的回调监听
     */
    @Override
    public void init(ConnectListener connectListener) {
        this.connectListener = connectListener;
        // Registers with the manager that delivers the state and read callbacks below; until then
        // msgflag and msgString are only changed by this class's own resets.
        PrinterObserverManager.getInstance().add(this);
    }


    /**
     * 连接打印机
     *
     * @param bluetoothDevice 蓝牙设备对象
     * @param timeout         非0时连接并等待结果，为0时不连接，直接回调超时错误
     */
    @Override
    public void connect(BluetoothDevice bluetoothDevice, int timeout) {
        // An already connected link to the same BluetoothDevice object (compared by reference) is
        // kept as is; any other connected device is dropped before reconnecting.
        if (printerInterface != null && printerInterface.getConnectState() == ConnectStateEnum.Connected) {
            if (printerInterface.getBluetoothSocket().getRemoteDevice() == bluetoothDevice)
                return;
            else
                printerInterface.disConnect();
        }

        if (timeout != 0) {
              // Reset first so a flag left over from an earlier status check or connection is not
              // taken as this attempt's result.
              msgflag = -1;
              connect(bluetoothDevice);
              // 最多等待约8秒（1600次，每次5毫秒）
              for (int i = 0; i < 1600; i++) {
                  // 1 comes from a connected-state callback; getDevice then fills deviceInfo
                  // before onSuccess. 0 means a disconnect callback arrived, which has already
                  // reported ERROR_DISCONNECT.
                  if (msgflag == 1) {
                      getDevice();
                      if (connectListener != null) {
                          connectListener.onSuccess(deviceInfo);
                      }
                      return;
                  } else if (msgflag == 0)
                      return;
                  try {
                      Thread.sleep(5);
                  } catch (InterruptedException e) {
                      // An interrupt ends the wait with no listener call and leaves the link as it
                      // is.
                      return;
                  }
              }
              // Reached after 1600 polls of 5 ms, about 8 seconds, with no state callback; the
              // link is dropped without calling the listener here.
              disConnect(0);
          } else {
              // A zero timeout never attempts the link and reports code -1 at once.
              if (connectListener != null) {
                  connectListener.onError(-1, "The connection is timeout");
              }

          }


    }

    /**
     * 断开与打印机的连接
     *
     * @param i
     */
    @Override
    public void disConnect(int i) {

        if (printerInterface != null) {
            // The argument is not used; any disconnect event for the current link comes back
            // through printerObserverCallback.
            printerInterface.disConnect();
        }

    }

    /**
     * 获取设备信息
     *
     * @return
     */
    @Override
    public DeviceInfo getDevice() {
        // Returns null when never connected or not connected, so callers must check before use.
        if (null == printerInterface) {
            return null;
        } else if (printerInterface.getConnectState() == ConnectStateEnum.Connected) {
            deviceInfo.setSocket(printerInterface.getBluetoothSocket());
            deviceInfo.setCurrentBattery("85");
            // Can block for up to about 8 seconds; any non-status reply in that time becomes the
            // firmware version, and a timeout stores null.
            String firmwareVersion = getFirmwareVersion();
            deviceInfo.setFirmwareVersion(firmwareVersion);
            return deviceInfo;
        } else {
            return null;
        }
    }


    /** 绘制一维条形码
     * @param x x轴坐标
     * @param y Y轴坐标
     * @param data 内容
     * @param barocdetype 类型（各厂商有差异）
     * @param narrow 枚举值 窄边比例（各厂商有差异）
     * @param wide 枚举值 宽边比例（各厂商有差异）
     *  @param height 线高度
     */
    @Override
    public void drawBarCode(int x, int y, String data, int barocdetype, int narrow, int wide, int height) {

        if (barocdetype == 0) {
            // Only type 0 draws anything. It maps to the "128" symbology, and the wide ratio is
            // lowered by one before passing on, e.g. wide 3 is sent as 2.
            impl.drawBarcode1D(x, y, data, "128", narrow, wide - 1, height);
        }

    }


    /**
     * 打印二维码
     * @param x x轴坐标
     * @param y Y轴坐标
     * @param content 内容
     * @param model 型号模式
     * @param width 边长大小
     */
    @Override
    public void drawQRcode(int x, int y, String content, int model, int i1, int width) {
        // The model is forwarded unchanged, with a fixed "2" in the following slot.
        impl.drawBarcodeQR(x, y, content, model, "2", width);
    }

    /**
     * 绘制横线
     *
     * @param height 高度
     * @param x      x轴坐标
     * @param y      y轴坐标
     * @param width  宽度（长度）
     * @param type   线的枚举（各厂商有差异）
     */
    @Override
    public void drawLine(int height, int x, int y, int width, int type, boolean isDashline) {
        // Arguments are reordered for the page object: x, y, width, type, then height last.
        impl.drawLine(x, y, width, type, height);
    }

    /**
     * 绘制文字
     *
     * @param x          x轴坐标
     * @param y          y轴坐标
     * @param text       内容
     * @param size       大小（无具体值(范围：16-56)，建议默认）
     * @param isReverse  旋转（默认为0）
     * @param isBold     是否加粗 0正常/1加粗
     * @param isItalic   是否斜体
     * @param isReverse1 反色
     */
    @Override
    public void drawText(int x, int y, String text, int size, int isReverse, int isBold, boolean isItalic, boolean isReverse1) {
        // size is not forwarded. It only decides whether the text is drawn: any value other than
        // 16, 20, 24, 32, 48, 56 or 33 draws nothing.
        boolean bold = isBold != 0;
        switch (size) {
            case 16:
                impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                break;
            case 20://注意打印文字有两个规格
                if (zto588_688 == 0) {
                    impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                } else {
                    impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                }                break;
            case 24:
                impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                break;
            case 32:
                impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                break;
            case 48:
                impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                break;
            case 56:
                impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                break;
            case 33:
                impl.drawText(x, y, text, isBold, isReverse, bold, isReverse1, isItalic);
                break;

        }
    }

    /**
     * 文本在某个区域内居中
     *
     * @param x      x轴坐标
     * @param y      y轴坐标
     * @param width  区域宽度
     * @param height 区域高度
     * @param text   内容
     * @param size   大小（无具体值，建议默认）
     */
    @Override
    public void drawTextForCenter(int x, int y, int width, int height, String text, int size, int i1, boolean fold, boolean widthDoubling, boolean heightDoubling) {

        int strWidth = 0;
        try {
            // Estimated text width is the GBK byte count times half the size. For "AB中" (4 bytes)
            // at size 24 that is 4*24/2 = 48. If the encoding fails, the width stays 0.
            strWidth = text.getBytes("gbk").length * size / 2;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Centering happens only when heightDoubling is true, and width and height are used as
        // right and bottom edges. For x=10, width=210, strWidth=48: x = (200-48)/2+10 = 86. For
        // y=0, height=100, size 24: y = 38. Text at least as wide as the area keeps its x.
        if (heightDoubling) {
            int diff = width - x;
            x = diff <= strWidth ? x : (diff - strWidth) / 2 + x;
            y = (height - y - size) / 2 + y;
        }
        // Any non-zero i1 means bold.
        boolean isBold = i1 == 0 ? false : true;
        switch (size) {
            case 16:
                // Unlike drawText, the size itself is forwarded, with 0 in the next slot. Sizes
                // not listed, including 33, draw nothing.
                impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                break;
            case 20://注意打印文字有两个规格
                if (zto588_688 == 0) {
                    impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                } else {
                    impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                }                break;
            case 24:
                impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                break;
            case 32:
                impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                break;
            case 48:
                impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                break;

            case 56:
                impl.drawText(x, y, text, size, 0, isBold, widthDoubling, fold);
                break;

        }
    }

    /**
     * 绘制文字（自动换行，不会截断当前行的字符）
     *
     * @param x         x轴坐标
     * @param y         y轴坐标
     * @param width     区域宽度
     * @param height    区域高度
     * @param text      内容
     * @param size      字体大小，可选(16/20/24/32/48/56)
     * @param isReverse 非0时加粗
     * @param isBold    未使用，由isReverse决定
     * @param isItalic  是否倾斜
     */
    @Override
    public void drawTextLineFeed(int x, int y, int width, int height, String text, int size, int isReverse, boolean isBold, boolean isItalic) {
        // The incoming isBold is replaced: bold follows isReverse being non-zero.
        isBold = isReverse == 0 ? false : true;
        switch (size) {
            case 16:
                // Size is mapped to a font code: 16→1, 20→1 or 2, 24→3, 32→4, 48→6, 56→9. The
                // trailing 0 and 5 are fixed for every size, and any other size draws nothing.
                impl.drawBoxText(x, y, width, height, text, 1, isBold, isItalic, 0, 5);
                break;
            case 20://注意打印文字有两个规格
                // zto588_688 is set to 1 by connect when the device name contains "688", which
                // selects code 2 instead of 1 for size 20.
                if (zto588_688 == 0) {
                    impl.drawBoxText(x, y, width, height, text, 1, isBold, isItalic, 0, 5);
                } else {
                    impl.drawBoxText(x, y, width, height, text, 2, isBold, isItalic, 0, 5);
                }                break;
            case 24:
                impl.drawBoxText(x, y, width, height, text, 3, isBold, isItalic, 0, 5);
                break;
            case 32:
                impl.drawBoxText(x, y, width, height, text, 4, isBold, isItalic, 0, 5);
                break;
            case 48:
                impl.drawBoxText(x, y, width, height, text, 6, isBold, isItalic, 0, 5);
                break;
            case 56:
                impl.drawBoxText(x, y, width, height, text, 9, isBold, isItalic, 0, 5);
                break;

        }

    }


    /**
     * 绘制水印文字
     *
     * @param x      x轴坐标
     * @param y      y轴坐标
     * @param text   内容
     * @param size   大小（无具体值(范围：16-56)，建议默认）
     * @param i1     旋转角度
     * @param isBold 是否加粗 0正常/1加粗
     */
    @Override
    public void drawWatermarks(int x, int y, String text, int size, int i1, int isBold) {
        // Watermark font codes differ from drawTextLineFeed at size 32, which maps to 5 here
        // instead of 4. i1 goes through as the rotation, with an empty second string and a fixed
        // 120.
        boolean bold = isBold != 0;
        switch (size) {
            case 16:
                impl.drawBackText(x, y, text, "", 1, i1, bold, 120);
                break;
            case 20://注意打印文字有两个规格
                if (zto588_688 == 0) {
                    impl.drawBackText(x, y, text, "", 1, i1, bold, 120);
                } else {
                    impl.drawBackText(x, y, text, "", 2, i1, bold, 120);
                }                break;
            case 24:
                impl.drawBackText(x, y, text, "", 3, i1, bold, 120);
                break;
            case 32:
                impl.drawBackText(x, y, text, "", 5, i1, bold, 120);
                break;
            case 48:
                impl.drawBackText(x, y, text, "", 6, i1, bold, 120);
                break;
            case 56:
                impl.drawBackText(x, y, text, "", 9, i1, bold, 120);
                break;

        }
    }

    /**
     * 打印出图片
     *
     * @param x      x轴坐标
     * @param y      y轴坐标
     * @param bitmap bitmap对象
     */
    @Override
    public void drawBitmap(int x, int y, Bitmap bitmap) {
        // The page object takes the bitmap first, then x and y, plus a fixed 0.
        impl.drawBitmap_eg(bitmap, x, y, 0);
    }

    @Override
    public void textScaleXY(int XSize, int YSize) {

    }

    /**
     * 反色命令
     *
     * @param x0 x轴坐标
     * @param y0 y轴坐标
     * @param x1 x轴宽度
     * @param y1 y轴高度
     */
    @Override
    public void drawInverse(int x0, int y0, int x1, int y1) {
        // The fourth argument repeats y0, and the last is y1 - y0, e.g. y0=10 and y1=50 give 40.
        impl.INVERSE(x0, y0, x1, y0, y1 - y0);
    }

    /**
     * 打印，执行打印命令
     *
     * @param printListener 打印监听，能获取到打印信息
     * @param i             打印份数
     */

    @Override
    public void print(PrintListener printListener, int i) {
        // Stored before the status check because printerReadMsgCallback reports paper, lid and
        // heat errors through this listener.
        this.printListener = printListener;

        // Blocks for up to about 8 seconds. A result of 0 needs no handling here because the error
        // was already reported by the read or disconnect callback.
        int status = getStatus();

        if (status == -1)
            this.printListener.onError(ERROR_UNKNOWN, "ERROR_UNKNOWN");
        if (status == 1) {
            byte[] data = impl.getPageData(0, 1);
            // The page is written with its CPCL length, and onSuccess follows as soon as the write
            // call returns, not when the printer finishes.
            printerInterface.writeMsgAsync(data, impl.getCpclLen());

            this.printListener.onSuccess();
        }
    }

    /**
     * Returns 1 when the printer reports no fault, 0 for a reported fault or disconnect, and -1
     * when not connected, interrupted, or silent for 1600 polls.
     */
    private int getStatus() {
        if (printerInterface.getConnectState() == ConnectStateEnum.Connected) {
            sendMsg_status_detect();
            msgflag = -1;
            for (int i = 0; i < 1600; i++) {
                if (msgflag != -1)
                    return msgflag;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Written by the callbacks and read by the polling loops: -1 means no answer yet, 1 means
     * success or connected, 0 means fault or disconnect.
     */
    private int msgflag = -1;
    /**
     * Holds the last reply that was not a status frame; the getters null it before waiting so that
     * only a new reply ends the wait.
     */
    private String msgString = null;

    private void sendMsg_status_detect() {
        if (null != printerInterface) {
            byte[] hex = new byte[]{};
            printerInterface.writeMsg(hex);
        }
    }

    /** 设置打印纸规格
     * @param width 宽度
     * @param height 高度
     */
    @Override
    public void setPageSize(int width, int height) {
        impl.clear();
        impl.setPage(width, height);
    }


    private String getCurrentBattery() {
        send_msg_CurrentBattery();
        msgString = null;
        // The battery wait is shorter than the others: 300 polls of 5 ms, about 1.5 seconds.
        for (int i = 0; i < 300; i++) {
            if (msgString != null)
                return msgString;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private void send_msg_CurrentBattery() {
        if (null != printerInterface) {
            byte[] hex = new byte[]{};
            printerInterface.writeMsg(hex);
        }
    }

    private void sendMsg_deviceinfo_version() {
        if (null != printerInterface) {
            byte[] hex = new byte[]{};
            printerInterface.writeMsg(hex);
        }
    }

    private String getFirmwareVersion() {
        sendMsg_deviceinfo_version();
        msgString = null;
        // Any non-status reply arriving during the wait is returned, whatever request caused it.
        for (int i = 0; i < 1600; i++) {
            if (msgString != null)
                return msgString;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
        }

        return null;
    }

    private void connect(BluetoothDevice device) {
        // A null device leaves everything unchanged, so a timed connect just waits out its full
        // period.
        if (device == null) {
            return;
        }

        BluetoothEdrConfigBean bluetoothEdrConfigBean = new BluetoothEdrConfigBean(device);
        localBluetoothEdrConfigBean = bluetoothEdrConfigBean;

        // The earlier link is closed once replaced, so its disconnect is not taken for the new one's.
        PrinterInterface<BluetoothEdrConfigBean> earlier = printerInterface;
        printerInterface = new BluetoothInterface();
        printerInterface.setConfigObject(bluetoothEdrConfigBean);
        if (earlier != null) {
            earlier.disConnect();
        }

        try {
            // Failures here are only printed; the outcome reaches the caller through the
            // observer's state callback.
            printerInterface.connect(localBluetoothEdrConfigBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // deviceInfo is filled even when the connect call failed, so it reflects the last device
        // tried.
        deviceInfo.setCompanyName("IXLAVIK");
        deviceInfo.setDeviceVersion(device.getName());
        // Once set to 1, the flag stays 1 for later connections made by this instance.
        if(device.getName() != null && device.getName().contains("688")){
            zto588_688 = 1;
        }
        deviceInfo.setMac(device.getAddress());
        deviceInfo.setSdkVersion(vison);
    }
    private int zto588_688 = 0;
    @Override
    public void printerObserverCallback(PrinterInterface pi, int state) {
        if (null == pi) {
            return;
        }

        if (pi.equals(printerInterface)) {
            switch (state) {
                case 1:
                    msgflag = 1;
                    break;
                case 0:
                    msgflag = 0;
                    if (connectListener != null) {
                        connectListener.onError(ERROR_DISCONNECT, "The connection has been disconnected");
                    }

                    break;
            }

        }
    }

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] read, int length) {
        // Only a 4-byte frame with the expected bytes at indexes 0, 1 and 3 counts as a status
        // reply. Bits in byte 2 are checked in order, so 0x03 reports only ERROR_LACK_PAPER, and a
        // byte with none of the three bits set gives success.
        if (length >= 4 && read[0] == 0x1D && read[1] == (byte) 0x99 && read[3] == (byte) 0xFF) {
            if ((read[2] & 0x01) != 0) {
                printListener.onError(ERROR_LACK_PAPER, "ERROR_LACK_PAPER");
                msgflag = 0;
            } else if ((read[2] & 0x02) != 0) {
                printListener.onError(ERROR_OPENED_LID, "ERROR_OPENED_LID");
                msgflag = 0;
            } else if ((read[2] & 0x04) != 0) {
                printListener.onError(ERROR_SUPERHEAT, "ERROR_SUPERHEAT");
                msgflag = 0;
            } else
                msgflag = 1;
        } else {
            // Other replies are kept as text for whichever info getter is waiting.
            msgString = getMsgString(read, length);
        }
    }

    private String getMsgString(byte[] read, int length) {
        // Decodes with the platform default charset over the first length bytes.
        return new String(read, 0, length);
    }
}
