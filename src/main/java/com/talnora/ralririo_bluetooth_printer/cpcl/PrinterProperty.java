/*
 * Keeps process-wide options as public static fields, so every reader sees whatever value any code
 * last wrote. Defaults are off, zero or empty, except SampleReceipt, which starts true.
 */
package com.talnora.ralririo_bluetooth_printer.cpcl;

public class PrinterProperty {
	
	public static int ConnectType = 0;
	public static boolean Cut = false;
	public static boolean Cashdrawer = false;
	public static boolean Buzzer = false;
	public static boolean Pagemode = false;
	public static String PagemodeArea = "";
	public static int CutSpacing = 0;
	public static int TearSpacing = 0;
	public static int PrintableWidth = 0;
	public static String Barcode = "";

	public static int StatusMode = 0;

	public static boolean SampleReceipt = true;
	public static boolean GetRemainingPower = false;
}
