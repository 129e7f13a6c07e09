/*
 * Holds six strings for one history record: start and end time, duration, ip, model and type. They
 * are set through the constructor or setters. Only type is normalised: both its getter and its
 * setter turn null into "".
 */
package com.zalvatra.safe.model;

public class HistoryList {
	private String start_time;
	private String end_time;
	private String time_len;
	private String ip;
	private String model;
	private String type;
	/**
	 * Arguments are stored as given, so type can still hold null until getType masks it.
	 */
	public HistoryList(String startTime,String endTime,String timeLen,String ipAddress,String modelName,String typeValue) {
		start_time = startTime;
		end_time=endTime;
		time_len=timeLen;
		ip=ipAddress;
		model=modelName;
		type=typeValue;		
	}
	public String getType(){
		// Returns "" instead of null. The constructor does not apply that rule.
		return type==null?"":type;
	}
	public void setType(String value){
		type=value==null?"":value;
	}
	public void setStart_time(String time){
		start_time = time;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setEnd_time(String endTime) {
		end_time = endTime;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setTime_len(String timeLen) {
		time_len = timeLen;
	}
	public String getTime_len() {
		return time_len;
	}
	public void setIp(String ipAddress) {
		ip = ipAddress;
	}
	public String getIp() {
		return ip;
	}
	public void setModel(String modelName) {
		model = modelName;
	}
	public String getModel() {
		return model;
	}
}
