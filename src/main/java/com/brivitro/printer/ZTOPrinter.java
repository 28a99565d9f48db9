package com.brivitro.printer;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.brivitro.printer.listener.ConnectListener;
import com.brivitro.printer.listener.PrintListener;

/**
 * <p>Description:打印机接口  </p>
 */
public interface ZTOPrinter {
    /**
     * Error codes are negative so they can't be confused with a zero or positive success value;
     * each constant has a distinct value from -1 to -6.
     */
    int ERROR_DISCONNECT = -1; // 未联接打印机
    int ERROR_OPENED_LID = -2; // 打印机上盖开启
    int ERROR_LACK_PAPER = -3; // 未安装打印纸
    int ERROR_SUPERHEAT = -4;  // 打印机打印头过热
    int ERROR_LOW_BATTERY = -5; // 电量低于请充电
    int ERROR_UNKNOWN = -6; // 未知错误


    /**
     * 初始化命令。用于清空打印任务队列缓存,并清除之前设定命令值。
     */
    void init(ConnectListener listener);

    /**
     * 连接
     *
     * @param bluetoothDevice
     */
    public void connect(BluetoothDevice bluetoothDevice, int timeout);

    /**
     * 断开连接
     */
    public void disConnect(int count);

    /**
     * 开始生成打印内容。调用之前需要先将对喷口移到要打印的坐标位置 0,0;
     *
     * @param page_width       标签宽度，单位标准：mm
     * @param page_height      标签高度，单位标准：mm
     */
    public void setPageSize(int page_width, int page_height);

    /**
     * 在标签上绘制文本内容。这种方式绘制的内容，会换行
     *
     * @param x         横坐标，单位标准：像素 dpi = 200；
     * @param y         纵坐标，单位标准：像素 dpi = 200；
     * @param width     横向放大倍数 取值范围（1~8）
     * @param height    纵向放大倍数 取值范围（1~8）
     * @param drawText  要绘制的文本
     * @param type      Font0~11
     * @param direction 文字旋转角度，0，90，180，270
     */
    public void drawTextLineFeed(int x, int y, int width, int height, String drawText, int type, int direction, boolean bold, boolean underline);

    /**
     * 在标签上绘制文本内容。这种方式绘制的内容，会换行
     *
     * @param x         横坐标，单位标准：像素 dpi = 200；
     * @param y         纵坐标，单位标准：像素 dpi = 200；
     * @param width     横向放大倍数 取值范围（1~8）
     * @param height    纵向放大倍数 取值范围（1~8）
     * @param drawText  要绘制的文本
     * @param type      Font0~11
     * @param direction 文字旋转角度，0，90，180，用于centerType=false时
     * @param notBreakLineCenterType 竖向居中
     */
    public void drawTextForCenter(int x, int y, int width, int height, String drawText, int type, int direction, boolean bold, boolean underline, boolean notBreakLineCenterType);

    /**
     * 快速打印，参数参见drawTextLineFeed
     *
     * @param x
     * @param y
     * @param drawText
     * @param type
     * @param size
     * @param direction
     */

    void drawText(int x, int y, String drawText, int type, int size, int direction, boolean bold, boolean underline);

    /**
     * 设置水印
     *
     * @param x
     * @param y
     * @param drawText
     * @param type      Font0~11
     * @param size
     * @param direction
     */
    void drawWatermarks(int x, int y, String drawText, int type, int size, int direction);

    /**
     * 在标签上绘制二维码
     *
     * @param x         横坐标，单位标准：像素 dpi = 200；
     * @param y         纵坐标，单位标准：像素 dpi = 200；
     * @param qr_width  二维码宽度，单位标准：像素 dpi = 200；
     * @param ver       多维表格的版本0-127
     * @param recLevel  容错等级
     *                  L (Low)	~7%的纠错能力
     *                  M (Medium)	~15%的纠错能力
     *                  Q (Quartile)	~25%的纠错能力
     *                  H (High)	~30%的纠错能力
     */
    public void drawQRcode(int x, int y, String drawText, int qr_width, int ver, int recLevel);

    /**
     * 在标签上绘制一维码
     *
     * @param x          横坐标，单位标准：像素 dpi = 200；
     * @param y          纵坐标，单位标准：像素 dpi = 200；
     * @param drawText   要绘制的文本
     * @param type       //条码类型
     *                   CodeType128:   128码             取值范围（0~4）
     *                   CodeType39:    39码              取值范围（0~ 255）
     *                   CodeTypeUPC:   UPC-E码           取值范围（0~12）
     *                   CodeTypeEAN:   EAN码             取值范围（00~12）
     *                   CodeType25:    交叉25码          取值范围（0，2，4，6，8）
     *                   CodeType128VN: (VIZ)是越南条码   取值范围（00~95）
     * @param width      条码的宽度（单位为mm）
     * @param height     条码高度，单位标准：像素 dpi = 200；
     * @param direction  文字旋转角度，0，90，180，用于centerType=false时
     */
    public void drawBarCode(int x, int y, String drawText, int type, int width, int height, int direction);

    /**
     * 在标签上绘制图片
     *
     * @param x         横坐标，单位标准：像素 dpi = 200；
     * @param y         纵坐标，单位标准：像素 dpi = 200；
     * @param bitmap    要绘制的图片对象
     */
    public void drawBitmap(int x, int y, Bitmap bitmap);


    /**
     * 打印命令，当需打印的内容已经完成
     *
     * @param print_count  打印次数
     */
    public void print(PrintListener listener, int print_count);


    /**
     * 给打印机设置设备名，在周转码模式下生效
     *
     * @param deviceName
     */
    void setDeviceName(String deviceName);

    /**
     * 清除缓存
     */
    void cleanCache();

    /**
     * Returns a DeviceInfo describing the connected printer; the contents depend on the
     * implementation.
     */
    DeviceInfo getDevice();

    /**
     * 使字符缩放
     * @param x_Multiplier
     * @param y_Multiplier
     */
    public void textScaleXY(int x_Multiplier, int y_Multiplier);


    /**
     * 绘制线
     *
     * @param x
     * @param y
     * @param gaps    间隙,单位像素
     * @param len     长度,在非虚线模式下表示整条线的长度
     * @param width   宽度
     * @param isSolid 是否实线,只能画水平的线,y为线宽度
     */
    void drawLine(int x, int y, int gaps, int len, int width, boolean isSolid);


    /**
     * 在标签上进行反白
     *
     * @param x
     * @param y
     * @param width  反白宽度
     * @param height 反白高度，单位标准：像素 dpi = 200
     */
    void drawInverse(int x, int y, int width, int height);
}
