/*
 * Static constants and process-wide mutable state shared between screens. It holds result codes,
 * category and space ids, a date pattern, device and screen values, and the user's current
 * checkout choices for payment and invoice. The non-final fields keep their values only while the
 * process lives; BillRemarkActivity reads fapiao_radio, fapiao_danwei and fapiao_beizhu to prefill
 * its form and writes them back on submit.
 */
package com.cyvaza.srs.config;

public class SConfig {

	/**
	 * The result codes 100 to 104, 201, 202 and -1 are all distinct, so one switch can tell every
	 * outcome apart.
	 */
	public static final int QUERY_RESULT = 100;

	public static final int QUERY_ERROR_OVER = 101;
	
	public static final int QUERY_ERROR_NO_SAVE = 102;
	
	public static final int QUERY_ERROR_NO_CONN = 103;
	
	public static final int QUERY_ERROR = -1;
	
	public static final int SAVE_RESULT = 104;
	
	public static final int QUERY_GOODS_RESULT = 201;
	
	public static final int QUERY_GOODS_ERROR = 202;
	/**
	 * Ids are kept as Strings; three categories pair with a space id and the other three have only
	 * a category id.
	 */
	public static final String cywm_catid = "6";
	public static final String cywm_spaceid = "2";

	public static final String xhdg_catid = "14";
	public static final String xhdg_spaceid = "3";

	public static final String blsc_catid = "17";
	public static final String blsc_spaceid = "4";

	public static final String jz_catid = "15";

	public static final String xy_catid = "16";

	public static final String ggsx_catid = "18";


	//时间日期格式
	public static String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * These device and screen values have no initializer, so they stay null or 0 until other code
	 * assigns them.
	 */
	public static String ua;
	
	public static int sdkVersion;
	
	public static String imsi;
	
	public static String Simimei;
	
	public static String imei;
	
	public static final String backage = "com.cyvaza.srs";
	
	public static double screen_aspectRatio;

	public static int screen_notification_height;

	public static int screen_width;

	public static int screen_height;

	public static double screen_scaledDensity;

	public static int screen_densityDpi;
	
	public static String MyAccountActivity_type = "0";
	
	public static String Fragment4_type = "0";
	
	public static String Phone;
	
	//购买加价，0：无，1：有
	public static int add_price_buy = 0;
	
	public static String nickname = "";
	
	public static String score = "";
	
	//货到付款，0transfer：银行汇款，1cloud_online:在线支付，2cloud_unionpay:刷卡支付
	public static int hdfk_type = 0;
	
	//发票，0：未选择，1：个人，2：单位，3：不开发票
	public static int fapiao_radio = 0;
	
	/**
	 * Holds the invoice header text used when fapiao_radio is 1 (person) or 2 (unit).
	 */
	public static String fapiao_danwei = "";
	
	public static String fapiao_beizhu = "";
}
