/*
 * Builds one CPCL print job as bytes in memory. Each drawing method formats one or more command
 * lines and appends them to the listData buffer through add. getPageData then wraps that buffer
 * between the header made by setPage and a closing PRINT line. Text and QR data are encoded as
 * GBK, while command keywords use the platform default encoding. The text methods set
 * magnification, bold and underline before their command and reset them afterwards, so later
 * commands start from zero magnification. getPageData empties the command buffer, so one instance
 * can build page after page, provided setPage has been called first.
 */
package ixlavik.cpcl;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * The page buffers live in the instance between calls, and nothing here synchronizes access to
 * them.
 */
public class _PrinterPageImpl {

	/**
	 * getPageData reuses this output buffer and grows it only when a page needs more room, so its
	 * length can exceed the real page; totalDataLen marks where the page ends.
	 */
	private byte[] totalData = new byte[1024 * 128]; // 全部的数据
	private int totalDataLen = 0; // 全部的数据长度
	private String begin; // 打印起始域
	private String end; // 打印结束域
	/**
	 * Collects drawing commands between getPageData calls; add enlarges it when it is full.
	 */
	private byte[] listData = new byte[1024 * 128]; // cpcl数组
	private int listDataLen = 0; // cpcl数组长度

	// 构造函数
	public _PrinterPageImpl() {
		listDataLen = 0;
	}

	// 加入打印起始域
	public void setPage(int width, int height) {
		// getPageData copies this header unchanged on every call, so it stays in effect for later
		// pages until setPage is called again.
		begin = String.format("! 0 200 200 %d 1\r\nPAGE-WIDTH %d \r\n", height,
				width);
	}

	// 清空
	public void clear() {
		// Only the length is reset; the buffer capacity and the header from setPage are kept.
		listDataLen = 0;
	}

	/**
	 * 画一条线
	 * 
	 */
	public void drawLine(int xStart, int yStart, int xEnd, int yEnd, int width) {
		byte[] temp = String.format("LINE %d %d %d %d %d\r\n", xStart, yStart,
				xEnd, yEnd, width).getBytes();
		add(temp);
	}

	/**
	 * 画一个矩形
	 * 
	 */
	public void drawbox(int xStart, int yStart, int xEnd, int yEnd,
			int thickness) {
		byte[] temp = String.format("BOX %d %d %d %d %d\r\n", xStart, yStart,
				xEnd, yEnd, thickness).getBytes();
		add(temp);
	}

	/**
	 * 字符放大处理
	 * 
	 */
	public void textScaleXY(int width, int height) {
		byte[] temp = String.format("SETMAG %d %d\r\n", width, height)
				.getBytes();
		add(temp);
	}

	/**
	 * 画文字 x,y为左上坐标
	 * 
	 */
	public void drawText(int x, int y, String text, int fontsize, int fontweight /*
																				 * 0
																				 * 水平
																				 * 1
																				 * 垂直
																				 * 2
																				 * 180
																				 * 3
																				 * 270
																				 */, boolean isBold,
			boolean isUnderline, boolean isReverse /*
												 * 是否反白显示把文本背景涂黑
												 */) {

		// Underline and bold are switched on before the size command and switched off again after
		// the text.
		if (isUnderline) {
			byte[] temp = String.format("UNDERLINE ON\r\n").getBytes();
			add(temp);
		}
		if (isBold) {
			byte[] temp = String.format("SETBOLD 1\r\n").getBytes();
			add(temp);
		}

		// iy: 字体号, ix: 字号, iChar: 反白高度
		int ix, iy;
		int iChar = 0;

		// Each size from 1 to 15 chooses a magnification and the two numeric fields written before
		// the coordinates. Any other size gets the same values as size 3. iChar is used only for
		// the height and per-byte width of the reverse band.
		if (fontsize == 15)
		{ 
			byte[] temp = String.format("SETMAG 10 10\r\n").getBytes();
			add(temp);
			ix = 56;
			iy = 24;
			iChar = 240;
		} else if (fontsize == 14)
		{
			byte[] temp = String.format("SETMAG 9 9\r\n").getBytes();
			add(temp);
			ix = 56;
			iy = 24;
			iChar = 216;
		} else if (fontsize == 13)
		{
			byte[] temp = String.format("SETMAG 8 8\r\n").getBytes();
			add(temp);
			ix = 56;
			iy = 24;
			iChar = 192;
		} else if (fontsize == 12)
		{
			byte[] temp = String.format("SETMAG 7 7\r\n").getBytes();
			add(temp);
			ix = 56;
			iy = 24;
			iChar = 168;
		} else if (fontsize == 11)
		{
			byte[] temp = String.format("SETMAG 6 6\r\n").getBytes();
			add(temp);
			ix = 24;
			iy = 24;
			iChar = 144;
		} else if (fontsize == 10)
		{
			byte[] temp = String.format("SETMAG 1 2\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 56;
			iChar = 64;
		} else if (fontsize == 9)
		{
			byte[] temp = String.format("SETMAG 2 2\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 28;
			iChar = 56;
		} else if (fontsize == 8)
		{
			byte[] temp = String.format("SETMAG 3 3\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 56;
			iChar = 96;
		} else if (fontsize == 7)
		{
			byte[] temp = String.format("SETMAG 2 2\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 56;
			iChar = 64;
		} else if (fontsize == 6)
		{
			byte[] temp = String.format("SETMAG 2 2\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 24;
			iChar = 48;
		} else if (fontsize == 5)
		{
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 56;
			iChar = 32;
		} else if (fontsize == 4)
		{
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 28;
			iChar = 28;
		} else if (fontsize == 3)
		{
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 24;
			iChar = 24;
		} else if (fontsize == 2)
		{
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 20;
			iChar = 20;
		} else if (fontsize == 1)
		{
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 55;
			iChar = 16;
		} else {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			ix = 0;
			iy = 24;
			iChar = 24;
		}
		// Rotation codes 0 to 3 choose the keyword, and any other value falls back to T.
		String itatic;
		if (fontweight == 0) {
			itatic = "T";
		} else if (fontweight == 1) {
			itatic = "VT";
		} else if (fontweight == 2) {
			itatic = "T180";
		} else if (fontweight == 3) {
			itatic = "T270";
		} else {
			itatic = "T";
		}
		// Example: fontsize 12, fontweight 0, x 10, y 20 and text "Hi" give "T 24 56 10 20 Hi"
		// followed by CRLF, because iy is written before ix.
		String temp = String.format("%s %s %s %d %d %s\r\n", itatic, iy, ix, x,
				y, text);
		byte[] bytes = null;
		// If GBK is unavailable, the text command is silently dropped, but the reset commands
		// further down still follow.
		try {
			bytes = temp.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
		}
		if (bytes != null)
			add(bytes);

		if (isReverse) {
			byte[] b = null;
			try {
				b = text.getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			if (b == null) {
				return;
			}
			// The band runs from x to x plus the byte count times iChar/2, at the text's top y,
			// and is iChar tall. Example: fontsize 12 gives iChar 168, and "AB" is 2 GBK bytes, so
			// the band ends at x + 2 * 84 = x + 168. A Chinese character counts as 2 bytes.
			INVERSE(x, y, b.length * (iChar / 2) + x, y, iChar);
		}

		// Magnification is reset even when the size already chose 0 0, so the next command never
		// inherits an enlarged size.
		temp = String.format("SETMAG 0 0\r\n");
		add(temp.getBytes());

		if (isUnderline) {
			temp = String.format("UNDERLINE OFF\r\n");
			add(temp.getBytes());
		}
		if (isBold) {
			temp = String.format("SETBOLD 0\r\n");
			add(temp.getBytes());
		}
	}

	/**
	 * 画文本框 四角为坐标
	 * 
	 */
	public void drawBoxText(int left, int top, int right, int bottom,
			String text, int size, boolean isBold, boolean isUnderline,
			int indent, int lspace) {
		/*left:文本框坐标
		top:文本框坐标
		right:文本框坐标
		bottom:文本框坐标
		text:文本字符串
		size:字体大小
		isBold:字体加粗
		isUnderline:下划线
		indent:首行缩进的像素数
		lspace:两行间加大间距
		*/
		int ix;
		int iy;
		// ix serves as the width per GBK byte and iy as the line height before lspace is added.
		// These values only steer wrapping; drawText renders each line with its own table for the
		// same size.
		switch (size) {
		case 1:
			ix = 8;
			iy = 16;
			break;
		case 2:
			ix = 10;
			iy = 20;
			break;
		case 3:
			ix = 12;
			iy = 24;
			break;
		case 4:
			ix = 14;
			iy = 28;
			break;
		case 5:
			ix = 16;
			iy = 32;
			break;
		case 6:
			ix = 24;
			iy = 48;
			break;
		case 7:
			ix = 32;
			iy = 64;
			break;
		case 8:
			ix = 48;
			iy = 96;
			break;
		case 9:
			ix = 28;
			iy = 56;
			break;
		case 10:
			ix = 32;
			iy = 64;
			break;
		case 11:
			ix = 72;
			iy = 144;
			break;
		case 12:
			ix = 84;
			iy = 168;
			break;
		case 13:
			ix = 96;
			iy = 192;
			break;
		case 14:
			ix = 108;
			iy = 216;
			break;
		case 15:
			ix = 120;
			iy = 240;
			break;
		default:	
			ix = 12;
			iy = 24;
			break;
		}

		int drawingHeight = bottom - top;
		int drawingWidth = right - left;
		// A right edge left of left clamps the width to 0, and then every line flushes after a
		// single character.
		if (drawingWidth < 0) {
			drawingWidth = 0;
		}
		// lspace widens the line pitch both for moving y down and for the bottom check.
		iy += lspace;

		int cur_line = 0;
		int line_start = 0;

		byte[] b = null;
		// Starting at 1 means the substring line_start..i never includes character i, so a line is
		// flushed one character before it would overflow. A text of length 0 or 1 skips the loop,
		// and the remaining text is drawn after it.
		for (int i = 1; i < text.length(); i++) {
			// Drawing stops as soon as the next line would pass bottom, and the rest of the text
			// is dropped.
			if (top + iy * (cur_line + 1) > bottom) {
				return;
			}
			try {
				b = text.substring(line_start, i).getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			if (b == null) {
				break;
			}

			// 当前行放不下时输出该行并换行
			if ((b.length + 1) * ix + indent > drawingWidth) {
				// Wrapped lines are drawn at rotation 0 with reverse off; only bold and underline
				// are passed through.
				drawText(left + indent, top + cur_line * iy,
						text.substring(line_start, i), size, 0, isBold, isUnderline,
						false);
				indent = 0;
				cur_line++;
				line_start = i;
			}
		}
		// The last line is drawn only if it fits fully above bottom. A text short enough for one
		// line reaches here with line_start still 0.
		if (top + (cur_line + 1) * iy <= bottom) {
			if (line_start < text.length()) {
				drawText(left + indent, top + iy * cur_line,
						text.substring(line_start), size, 0, isBold, isUnderline,
						false);
			}
		}
	}

	/**
	 * 画一维条码
	 * 
	 */
	public void drawBarcode1D(int x, int y, String text, String type,
			int direction, int enlarge, int height
	) {
		String temp = "BARCODE";
		if (direction == 1) {
			temp = "VBARCODE";
		}
		// The field after enlarge is always 1, followed by height, x and y. The barcode text uses
		// the default encoding here, not GBK.
		byte[] array = String.format("%s %s %d %d %d %d %d %s\r\n", temp, type,
				enlarge, 1, height, x, y, text).getBytes();
		add(array);
	}

	/**
	 * 画二维条码
	 * 
	 * 
	 */
	public void drawBarcodeQR(int x, int y, String text, int enlarge,
			String level, int direction) {
		// The header always carries 2 whatever level is. level goes into the data line instead,
		// ahead of "A,".
		int cmdLevel = 2;
		String temp;
		if (direction == 1) {
			temp = "VBARCODE";
		} else {
			temp = "BARCODE";
		}
		byte[] array = String
				.format("%s QR %d %d M %d U %d\r\n", temp, x, y, cmdLevel,
						enlarge).getBytes();
		add(array);
		// If GBK encoding fails, only the text is left out, and the block is still closed with
		// ENDQR.
		array = String.format("%sA,", level).getBytes();
		add(array);
		byte[] b = null;
		try {
			b = text.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
		}
		if (b != null)
			add(b);
		array = String.format("\r\nENDQR\r\n").getBytes();
		add(array);
	}

	/**
	 * 画背景文字
	 * 
	 */

	public void drawBackText(int x,
			int y,
			String text,
			String type,
			int size,
			int rotate,
			boolean isBold,
			int paint	) {
		int iy;
		// paint is written as given, and nothing in this method resets the background afterwards.
		byte[] array = String.format("BACKGROUND %d\r\n", paint).getBytes();
		add(array);
		
		// Size chooses the magnification and the first numeric field; unlike drawText, the field
		// after it is always 0.
		if (size == 1) {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			iy = 55;
		} else if (size == 2) {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			iy = 20;
		} else if (size == 3) {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			iy = 24;
		} else if (size == 4) {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			iy = 28;
		} else if (size == 5) {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 6) {
			byte[] temp = String.format("SETMAG 2 2\r\n").getBytes();
			add(temp);
			iy = 24;
		} else if (size == 7) {
			byte[] temp = String.format("SETMAG 2 2\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 8) {
			byte[] temp = String.format("SETMAG 3 3\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 9) {
			byte[] temp = String.format("SETMAG 2 2\r\n").getBytes();
			add(temp);
			iy = 28;
		} else if (size == 10) {
			byte[] temp = String.format("SETMAG 5 5\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 11) {
			byte[] temp = String.format("SETMAG 6 6\r\n").getBytes();
			add(temp);
			iy = 24;
		} else if (size == 12) {
			byte[] temp = String.format("SETMAG 7 7\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 13) {
			byte[] temp = String.format("SETMAG 8 8\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 14) {
			byte[] temp = String.format("SETMAG 9 9\r\n").getBytes();
			add(temp);
			iy = 56;
		} else if (size == 15) {
			byte[] temp = String.format("SETMAG 10 10\r\n").getBytes();
			add(temp);
			iy = 56;
		} else {
			byte[] temp = String.format("SETMAG 0 0\r\n").getBytes();
			add(temp);
			iy = 24;
		}
		// Bold is switched on after the magnification and switched off before the magnification
		// reset.
		if(isBold)
		{
			byte[] temp = String.format("SETBOLD 1\r\n").getBytes();
			add(temp);
		}
		String itatic;
		if (rotate == 0) {
			itatic = "BKT";
		} else if (rotate == 1) {
			itatic = "BKT90";
		} else if (rotate == 2) {
			itatic = "BKT180";
		} else if (rotate == 3) {
			itatic = "BKT270";
		} else {
			itatic = "BKT";
		}
		// Example: size 5, rotate 1, x 0, y 40 and text "A" give "BKT90 56 0 0 40 A" followed by
		// CRLF.
		String temp = String.format("%s %s %s %d %d %s\r\n", itatic, iy, 0, x,
				y, text);
		byte[] bytes = null;
		try {
			bytes = temp.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
		}
		if (bytes != null)
			add(bytes);
		
		if(isBold)
		{
			array = String.format("SETBOLD 0\r\n").getBytes();
			add(array);
		}
		
		temp = String.format("SETMAG 0 0\r\n");
		add(temp.getBytes());
	}

	/**
	 * Holds 0 until getPageData runs and tells how many bytes of its returned array belong to the
	 * page.
	 */
	public int getCpclLen() {
		return totalDataLen;
	}

	/**
	 * 生成cpcl byte[] 数组 void
	 * 
	 */
	public byte[] getPageData(int orientation/* 打印方向 0 纵 1 横 */,
			int form/* 定位 0连续纸 1间隙纸 2黑标纸 3左侧黑标纸 */) {

		// head is the header from the most recent setPage call.
		String head = begin;
		if (orientation == 1) {
			// The rotate line is added to a copy of begin, so begin stays as setPage built it.
			head += String.format("ZPROTATE90\r\n");
		}
		// Form commands go through add after all drawing commands, so they land just before PRINT.
		// Form 0, or any value outside 1 to 3, adds nothing.
		if (form == 0) {

		} else if (form == 1) {
			byte[] temp = String.format("GAP-SENSE\r\nFORM\r\n").getBytes();
			add(temp);

		} else if (form == 2) {
			byte[] temp = String.format("BAR-SENSE\r\nFORM\r\n").getBytes();
			add(temp);
		} else if (form == 3) {
			byte[] temp = String.format("BAR-SENSE LEFT\r\nFORM\r\n").getBytes();
			add(temp);
		}

		end = String.format("PRINT\r\n");
		// 初始化totalData
		totalDataLen = head.length() + listDataLen + end.length();
		if (totalData.length < totalDataLen) {
			totalData = new byte[totalDataLen];
		}
		// head.length() counts chars but head.getBytes() counts bytes; they match here because
		// head holds only ASCII, and a non-ASCII width or height string would misplace the copy.
		System.arraycopy(head.getBytes(), 0, totalData, 0, head.length());
		System.arraycopy(listData, 0, totalData, head.length(), listDataLen);
		System.arraycopy(end.getBytes(), 0, totalData,
				head.length() + listDataLen, end.length());

		// The reset makes the next page start empty. The returned array is the shared totalData
		// buffer, which later calls overwrite, and only its first getCpclLen bytes are the page.
		listDataLen = 0;
		return totalData;
	}

	/**
	 * add 添加打印数据到数组 void
	 * 
	 */
	private void add(byte[] array) {
		// The buffer grows when the accumulated commands would not fit.
		if (listDataLen + array.length > listData.length) {
			// Example: with the initial 131072-byte buffer holding 131000 bytes, adding 200 needs
			// 131200, so the capacity becomes max(262144, 131200) = 262144.
			listData = Arrays.copyOf(listData,
					Math.max(listData.length * 2, listDataLen + array.length));
		}
		System.arraycopy(array, 0, listData, listDataLen, array.length);
		listDataLen += array.length;
	}

	/**
	 * Writes the five values unchanged as an INVERSE-LINE command; drawText passes its iChar as
	 * xh.
	 */
	public void INVERSE(int x0,int y0,int x1,int y1,int xh/*字宽*/)
	{
		byte[] array;
		array = String.format("INVERSE-LINE %d %d %d %d %d\r\n", x0, y0,x1,y1,xh).getBytes();
		add(array);
		
	}

	/**
	 * 画位图 指定每个位置的横向像素 指定位图的宽，高，x,y坐标
	 * 
	 */
	public void drawBitmap(byte[] array,// ((rows + 7) / 8) * colums
			int rows, // 宽
			int colums, // 高
			int x,
			int y,
			int direction) { 
		String temp;
		// Each row packs its pixels into whole bytes, so rows 10 gives widthBytes 2 and a buffer
		// of 2 * colums bytes. Missing input bytes are padded with 0x00, and extra input bytes are
		// ignored.
		byte[] dst = new byte[((rows + 7) / 8) * colums];
		int widthBytes = ((rows + 7) / 8);
		String eg = "EG";
		if (direction == 1) {
			temp = String.format("V" + eg + " %d %d %d %d ", widthBytes, colums, x, y);
		} else {
			temp = String.format(eg + " %d %d %d %d ", widthBytes, colums, x, y);
		}
		String s = "";
		for (int i = 0; i < dst.length; i++) {
			if (i + 1 > array.length) {
				dst[i] = 0x00;
			} else {
				dst[i] = array[i];
			}
			// Each byte becomes two upper-case hex characters, so the data line is twice the
			// length of dst plus CRLF.
			s += ByteToString(dst[i]);
		}
		s +='\r';
		s +='\n';
		add(temp.getBytes());
		add(s.getBytes());
	}

	/*
	 * 生成位图pbm格式 x, y : 坐标 direction：图片位图旋转方向
	 */
	public void drawBitmap_eg(Bitmap bitmap, int x,
			int y, int direction) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		byte[] dst = new byte[((width + 7) / 8) * height];
		int widthBytes = ((width + 7) / 8);
		int rgb;
		int grey;
		// The pixels are read as one int each, in rows of width.
		int[] pixels = new int[width * height];
		bitmap.copyPixelsToBuffer(IntBuffer.wrap(pixels));
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				rgb = pixels[j * width + i];
				// Bits 16-23, 8-15 and 0-7 are weighted 30, 59 and 11 out of 100, and the +50
				// rounds the result. Example: all three at 100 gives (3000 + 5900 + 1100 + 50) /
				// 100 = 100, which is below 128, so the pixel turns black.
				grey = (30 * ((rgb >> 16) & 0xFF) + 59 * ((rgb >> 8) & 0xFF) + 11 * ((rgb >> 0) & 0xFF) + 50) / 100;
				if (grey < 128) {
					// Pixel i of row j sets bit 0x80 >> (i % 8) in byte widthBytes * j + i / 8, so
					// pixel 10 sets 0x20 in the second byte of its row. Padding bits stay 0.
					dst[widthBytes * j + i / 8] |= 0x80 >> (i % 8);
				}
			}
		}
		String eg = "EG";
		if (direction == 1) {
			eg = String.format("V" + eg + " %d %d %d %d ", widthBytes, height, x, y);
		} else {
			eg = String.format(eg + " %d %d %d %d ", widthBytes, height, x, y);
		}
		String s = "";
		for (int i = 0; i < dst.length; i++) {
			s +=ByteToString(dst[i]);
		}
		s +='\r';
		s +='\n';
		// The header and hex data go to add together as one string.
		String str = eg + s;

		add(str.getBytes());
	}

	/**
	 * 画位图 指定x y 坐标
	 * 
	 */
	public void drawBitmap_cg(Bitmap bitmap, int x, int y, int direction) {
		// A null bitmap adds nothing.
		if (bitmap != null) {
			byte[] dst = new byte[((bitmap.getWidth() + 7) / 8)
					* bitmap.getHeight()];

			// One 16-bit value is read per pixel. Only an exact 0 sets a black bit; every other
			// value stays white.
			short[] pixels = new short[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.copyPixelsToBuffer(ShortBuffer.wrap(pixels));
			// 值为0的像素置为黑点
			for (int x2 = 0; x2 < bitmap.getWidth(); x2++) {
				for (int y2 = 0; y2 < bitmap.getHeight(); y2++) {
					if (pixels[bitmap.getWidth() * y2 + x2] == 0x0000) {
						dst[(((bitmap.getWidth() + 7) / 8)) * y2 + x2 / 8] |= 0x80 >> (x2 % 8);
					}
				}
			}
			int widthBytes = ((bitmap.getWidth() + 7) / 8);
			// Unlike the EG path, this header ends with a bare newline, and the image follows as
			// raw bytes rather than hex, closed by CRLF.
			String temp = String.format("%s %d %d %d %d \n",
					direction == 1 ? "VCG" : "CG", widthBytes,
					bitmap.getHeight(), x, y);
			add(temp.getBytes());
			add(dst);
			add("\r\n".getBytes());
		}
	}

	/**
	 * The shift and mask keep each nibble within 0 to 15 even for negative bytes, so IntToHex
	 * never reaches its default case from here. Example: 0xA5 gives "A5".
	 */
	private String ByteToString(byte byte1) {
		byte bSmall;
		bSmall = (byte) (byte1 >> 4 & 0x0F);

		String returnStr = IntToHex(bSmall);

		bSmall = (byte) (byte1 & 0x0F);
		returnStr += IntToHex(bSmall);
		return returnStr;
	}

	/**
	 * Maps 0 to 15 to one hex digit; any other value logs a message and returns an empty string.
	 */
	private String IntToHex(byte ch) {
		String result = "";
		switch (ch) {
		case 0:
			result = "0";
			break;
		case 1:
			result = "1";
			break;
		case 2:
			result = "2";
			break;
		case 3:
			result = "3";
			break;
		case 4:
			result = "4";
			break;
		case 5:
			result = "5";
			break;
		case 6:
			result = "6";
			break;
		case 7:
			result = "7";
			break;
		case 8:
			result = "8";
			break;
		case 9:
			result = "9";
			break;
		case 10:
			result = "A";
			break;
		case 11:
			result = "B";
			break;
		case 12:
			result = "C";
			break;
		case 13:
			result = "D";
			break;
		case 14:
			result = "E";
			break;
		case 15:
			result = "F";
			break;
		default:
			Log.d("long", "ch is error ");
		}
		return result;
	}
}
