package valsazo.android.gtma.components.a_control;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * @ClassName: GTPrint
 * @Description: 统一打印机驱动
 */
public class GTPrint {
	
	/** 信道打印机类型标识 */
	public final static String PRINTER_TYPE_SD60PRT = "SD60PRT";
	/** 手持机内置打印机类型标识 */
	public final static String PRINTER_TYPE_ENGONUS = "Hand-held Device";
	/** 得佟打印机类型标识 */
	public final static String PRINTER_TYPE_DETONG = "DETONG";
	
	Context context;
	
	/** 我们的打印机驱动物理实现 */
	PrinterDriver printerDriver;
	
	/**
	 * Cached: once set, getDefaultPrinter returns it without reading preferences again.
	 */
	PrinterInfo defaultPrinter = null;
	
	public GTPrint(Context context){
		this.context = context;
		// Restores the last printer. When none is found, the null branch of setDefaultPrinter
		// still creates a DETONG driver. printerDriver stays null only for a saved type that
		// matches none of the three constants.
		setDefaultPrinter(getDefaultPrinter());
	}
	
	/**
	 * 打印机连接
	 * @Title: connect
	 * @Description: 打印机连接
	 * @return: void
	 */
	public void connect(){
		// Every operation is a no-op while no driver exists.
		if (printerDriver != null)
			printerDriver.connect(context);
	}
	
	/**
	 * 关闭打印机连接
	 * @Title: disconnect
	 * @Description: 关闭打印机连接
	 * @return: void
	 */
	public void disconnect(){
		if (printerDriver != null)
			printerDriver.disconnect(context);
	}
	
	/**
	 * 本机默认打印机信息
	 * @Title: getDefaultPrinter
	 * @Description: 取本机默认打印机信息
	 * @return: PrinterInfo
	 */
	public PrinterInfo getDefaultPrinter(){
		if (defaultPrinter != null) return defaultPrinter;
		// A matching device model selects the built-in printer before saved preferences. Name,
		// address and type are all set to the model string.
		String model = Build.MODEL;
		if (model.equals(PRINTER_TYPE_SD60PRT)) {
			defaultPrinter = new PrinterInfo(PRINTER_TYPE_SD60PRT, PRINTER_TYPE_SD60PRT, PRINTER_TYPE_SD60PRT);
		}else if(model.equals(PRINTER_TYPE_ENGONUS)){
			defaultPrinter = new PrinterInfo(PRINTER_TYPE_ENGONUS, PRINTER_TYPE_ENGONUS, PRINTER_TYPE_ENGONUS);
		}else{
			SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
			String address = pres.getString("GTMA_LAST_PRINTER_ADDRESS", null);
			String name = pres.getString("GTMA_LAST_PRINTER_NAME", null);
			String type = pres.getString("GTMA_LAST_PRINTER_TYPE", null);
			// All three keys are needed; a partial entry yields no default printer.
			if (address != null && name != null && type != null) {
				defaultPrinter = new PrinterInfo(name, address, type);
			}
		}
		return defaultPrinter;
	}
	
	/**
	 * 可选连接打印机列表
	 * @Title: getPrinterList
	 * @Description: 可选连接打印机列表
	 * @return: ArrayList<PrinterInfo>
	 */
	public ArrayList<PrinterInfo> getPrinterList() {
		if(printerDriver!= null)
			return printerDriver.getPrinterList();
		return new  ArrayList<PrinterInfo>();
	}

	/**
	 * 当前是否连接状态
	 * @Title: isConnected
	 * @Description: 取当前连接状态
	 * @return: boolean
	 */
	public boolean isConnected() {
		if(printerDriver!= null)
			return printerDriver.isConnected();
		return false;
	}

	/**
	 * 纸张回卷
	 * @Title: paperBack
	 * @Description: 纸张回卷
	 * @param value
	 * @return: void
	 */
	public void paperBack(int value) {
		if(printerDriver!= null)
			printerDriver.paperBack(value);
	}
	
	/**
	 * 纸张送入
	 * @Title: paperFeed
	 * @Description: 纸张送入
	 * @param value
	 * @return: void
	 */
	public void paperFeed(int value) {
		if(printerDriver!= null)
			printerDriver.paperFeed(value);
	}

	/**
	 * 打印图像
	 * @Title: printPicture
	 * @Description: 打印图像
	 * @param bitmap 待打印的图像
	 * @return: void
	 */
	public void printPicture(Bitmap bitmap) {
		if(printerDriver!= null)
			printerDriver.printPicture(context,bitmap);
	}

	/**
	 * 搜索换页位置
	 * @Title: searchGap
	 * @Description: 搜索换页位置
	 * @return: void
	 */
	public void searchGap() {
		if(printerDriver!= null)
			printerDriver.searchGap();
	}

	/**
	 * 设置打印份数
	 * @Title: setCopies
	 * @Description: 设置打印份数
	 * @param copies
	 * @return: void
	 */
	public void setCopies(int copies) {
		if(printerDriver!= null)
			printerDriver.setCopies(copies);
	}

	/**
	 * 设置默认打印机
	 * <p>信道打印机PRINTER_TYPE_SD60PRT：SD60PRT <br>
	 *  手持机内置打印机PRINTER_TYPE_ENGONUS：Hand-held Device <br>
	 *  得佟打印机PRINTER_TYPE_DETONG：DETONG <br>
	 *  {@link GTPrint#PRINTER_TYPE_SD60PRT} <br>
	 *  {@link GTPrint#PRINTER_TYPE_ENGONUS} <br>
	 *  {@link GTPrint#PRINTER_TYPE_DETONG} <br> 
	 *  </p>
	 * @param printer: PrinterInfo 打印机信息
	 * @return: void
	 *  
	 */
	public void setDefaultPrinter(PrinterInfo printer) {
		defaultPrinter = printer;
		if (defaultPrinter!= null) {
			// type must not be null, since equals is called on it.
			if ( defaultPrinter.type.equals(PRINTER_TYPE_SD60PRT)) {
				// A driver is created when none exists or the existing one is of another type.
				if (!(printerDriver instanceof GTPrintVelmetia)) {
					printerDriver = new GTPrintVelmetia();
				}
				printerDriver.setDefaultPrinter(defaultPrinter);
			}else if( defaultPrinter.type.equals(PRINTER_TYPE_ENGONUS)){
				if (!(printerDriver instanceof GTPrintEngonus)) {
					printerDriver = new GTPrintEngonus();
				}
				printerDriver.setDefaultPrinter(defaultPrinter);
			}else if( defaultPrinter.type.equals(PRINTER_TYPE_DETONG)){
				if (!(printerDriver instanceof GTPrintDetong)) {
					printerDriver = new GTPrintDetong(context);
				}
				printerDriver.setDefaultPrinter(defaultPrinter);
			}
			// commit writes synchronously. The printer is saved even when its type matches no
			// driver.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("GTMA_LAST_PRINTER_ADDRESS", defaultPrinter.address)
					.putString("GTMA_LAST_PRINTER_NAME", defaultPrinter.name)
					.putString("GTMA_LAST_PRINTER_TYPE", defaultPrinter.type)
					.commit();
		}else{
			// With a null printer a DETONG driver is still created and receives null.
			if (printerDriver == null) {
				printerDriver = new GTPrintDetong(context);
			}
			printerDriver.setDefaultPrinter(defaultPrinter);
		}
		
	}

	/**
	 * 设置打印方向
	 * @param orientation 打印方向
	 * @Title: setOrientation
	 * @Description: 设置打印方向 
	 * @return: void
	 */
	public void setOrientation(int orientation) {
		if(printerDriver!= null)
			printerDriver.setOrientation(orientation);
	}
	
	/**
	 * 设置纸张大小
	 * @Title: setPaperSize
	 * @Description: 设置纸张大小
	 * @param width 纸宽 mm
	 * @param height 纸高 mm
	 * @return: void
	 */
	public void setPaperSize(double width , double height) {
		if(printerDriver!= null)
			printerDriver.setPaperSize(width,height);
	}
	
	/**
	 * 打印机信息
	 * @ClassName：PrinterInfo
	 *
	 */
	public static class PrinterInfo{
		
		/**
		 * Package-private, so GTPrint reads these fields directly.
		 */
		String name;
		String address;
		String type;
		
		public PrinterInfo(String name, String address, String type) {
			super();
			this.name = name;
			this.address = address;
			this.type = type;
		}

		public String getAddress() {
			return address;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		} 
		
		
	}
	
	
	/**
	 *  打印机驱动
	 * @ClassName：PrinterDriver
	 *
	 */
	interface PrinterDriver{
		/**
		 * One implementation per printer type. GTPrint picks it in setDefaultPrinter.
		 */
		void connect(Context context);
		void disconnect(Context context);
		public ArrayList<PrinterInfo> getPrinterList();
		boolean isConnected();
		void paperBack(int value);
		void paperFeed(int value);
		void printPicture(Context context, Bitmap bitmap);
		void searchGap();
		void setCopies(int copies);
		void setDefaultPrinter(PrinterInfo printer);
		void setOrientation(int orientation);
		void setPaperSize(double width , double height);
	}
}
