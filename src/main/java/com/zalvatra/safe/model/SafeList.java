/*
 * Holds one study-plan course entry as seven strings: plan id and time, course code and name,
 * total and learned durations, and vu. Values pass through the constructor or setters without any
 * checks. The fields are package-private, so same-package code can read them directly.
 */
package com.zalvatra.safe.model;

public class SafeList {
	String stuPlanId;
	String planTime;
	String courseCode;
	String courseName;
	/**
	 * Durations stay as strings; nothing here parses or compares them.
	 */
	String totalTimeLen;
	String learnTimeLen;
	String vu;
	
	
	/**
	 * Every parameter is a String, so the compiler cannot catch swapped arguments; callers must
	 * follow this exact order.
	 */
	public SafeList(String stuPlanId, String planTime,
	String courseCode,
	String courseName,
	String totalTimeLen,
	String learnTimeLen,
	String vu) {
		this.stuPlanId = stuPlanId;
		this.planTime = planTime;
		this.courseCode = courseCode;
		this.courseName = courseName;
		this.totalTimeLen = totalTimeLen;
		this.learnTimeLen = learnTimeLen;
		this.vu = vu;
	}
	public void setStuPlanId(String stuPlanId) {
		this.stuPlanId = stuPlanId;
	}
	public String getStuPlanId() {
		return stuPlanId;
	}
	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}
	public String getPlanTime() {
		return planTime;
	}
	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}
	public String getCourseCode() {

		return courseCode;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getCourseName() {
		return courseName;
	}

	public String getTotalTimeLen() {
		return totalTimeLen;
	}
	public void setTotalTimeLen(String totalTimeLen) {
		this.totalTimeLen = totalTimeLen;
	}
	public String getLearnTimeLen() {
		return learnTimeLen;
	}
	public void setLearnTimeLen(String learnTimeLen) {
		this.learnTimeLen = learnTimeLen;
	}
	public String getVu() {
		return vu;
	}
	public void setVu(String vu) {
		this.vu = vu;
	}
	
}
