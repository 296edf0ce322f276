/*
 * Holds delivery settings from the server in static fields, all filled at once by parse from a
 * JSON object. Static getters fall back to built-in defaults when a value is unset. parse also
 * turns the server's current time into an offset from the device clock, which getShiJianC returns;
 * before parse runs, that offset is 0.
 */
package com.obsatix.xiaoniu.cust;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
* @ClassName: SystemParameter
* @Description: 系统参数
*/
public class SystemParameter  implements Serializable{

	private static final long serialVersionUID = 1L;

	// 单笔单量小费上限
	private static Double maxTips;
	
	// 小费下限
	private static Double minTips;
	
	// 每单加钱步长
	private static Double stepTips;

	// 可选择送货时间，以"|"分隔
	private static String time;
	
	// 加急送货时长
	private static String jinJiSC;
	

	// 分配范围1
	private static Long fenpeifw1;
	
	// 分配范围2
	private static Long fenpeifw2;
			
	// 订单答队时长
	private static Long dingdanddsc;
	

	//订单标签列表,[ {bianma : xxx,mingcheng : xxx},...]
	private static JSONArray tagsArray;
	
	// 服务器当前时间
	private static String fuwusj;
	
	// 服务器时间与本地时间之差（毫秒）
	private static long shijiancha = 0 ;


	/**
	 * intValue truncates, so 20.9 becomes 20; 20 is the default when no limit was parsed.
	 */
	public static int getMaxTips() {
		return maxTips == null ? 20:maxTips.intValue();
	}

	public static int getMinTips() {
		return  minTips == null ? 2:minTips.intValue();
	}

	public static int getStepTips() {
		return stepTips == null ? 2:stepTips.intValue();
	}
	
	/**
	 * The last "|"-separated entry is the longest time, e.g. "30|60|90" gives 90; a non-numeric
	 * entry makes parseInt throw NumberFormatException.
	 */
	public static int getMaxTimer(){
		int _return = 120;
	    if(time!=null && time.length()>0){
	    	String[] tem = time.split("\\|");
	    	_return = Integer.parseInt(tem[tem.length-1]);
	    }
    	return _return;
	}
	
	/**
	 * Takes the first entry instead, so "30|60|90" gives 30.
	 */
	public static int getMinTimer(){
		int _return = 30;
	    if(time!=null && time.length()>0){
	    	_return = Integer.parseInt(time.split("\\|")[0]);
	    	
	    }
    	return _return;
	}
	
	
	public static String[] getTimers(){
		
		    String[] _return = "30|40|50|60|90|120".split("\\|");
		    if(time!=null && time.length()>0){
		    	_return = time.split("\\|");
		    }
			return _return;
		
	}
	
	public static String getJinJiSC(){
		String _return= "20";
		if(jinJiSC!=null&&jinJiSC.length()>0){
			_return=jinJiSC;
		}
		return _return;
	}

	public static Long fenPeiFW1() {
		return fenpeifw1 == null ? 2500:fenpeifw1;
	}

	public static Long fenPeiFW2() {
		return  fenpeifw2 == null ? 5000:fenpeifw2;
	}

	public static Long dingDanDDSC() {
		return dingdanddsc == null ? 180:dingdanddsc;
	}

	/**
	 * Returns null, not an empty list, when the array is missing or empty; each element must be a
	 * JSONObject and becomes a bianma, mingcheng pair.
	 */
	public static  List<Object[]> getTags() {
		List<Object[]>  lists = null;
		if(tagsArray!=null && !tagsArray.isEmpty()){
			lists = new ArrayList<Object[]>();
			int rowNum = tagsArray.size();
			for(int i=0;i<rowNum;i++){
				JSONObject obj = (JSONObject) tagsArray.get(i);
				lists.add(new Object[]{obj.get("bianma"),obj.get("mingcheng")});
			}
		}
		return lists;
	}
	
	//计算时间差
	public static  long ComputeShiJianC(){
		long shijiancha = 0;
		if(fuwusj!=null&&fuwusj.length()>0){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			try {
				if (fuwusj.contains("T")){
					fuwusj = fuwusj.replace("T", "");
				}
				Date fuwuDate = sdf.parse(fuwusj);
				Date curDate = new Date();
				shijiancha = fuwuDate.getTime() - curDate.getTime(); 
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return shijiancha;
	}
	
	
	public static long getShiJianC(){
		return shijiancha;
	}
	/**
	 * A missing key sets its field to null, which restores that getter's default; a value of
	 * another type makes the cast throw ClassCastException. The offset is computed last because it
	 * reads fuwusj assigned just above.
	 */
	public static void parse(JSONObject jsonObject) {
		if(jsonObject!=null){
			maxTips = (Double) jsonObject.get("xiaofeisx");
			minTips = (Double) jsonObject.get("xiaofeixx");
			stepTips = (Double) jsonObject.get("xiaofeibc");
			time =(String) jsonObject.get("songhuosc");
			jinJiSC =(String) jsonObject.get("jinjishsc");
			fenpeifw1 = (Long) jsonObject.get("fenpeifw1");
			fenpeifw2 = (Long) jsonObject.get("fenpeifw2");
			dingdanddsc = (Long) jsonObject.get("dingdanddsc");
			tagsArray = (JSONArray) jsonObject.get("dingdanbqlb");
			fuwusj = (String) jsonObject.get("fuwudqsj");
			shijiancha = ComputeShiJianC();
		}
	}
}
