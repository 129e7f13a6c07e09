/*
 * Plain greenDAO entity for one exam attempt, stored in EXAMINATION_RECORD by
 * ExaminationRecordDao. It holds counts of wrong and correct answers, text fields for accuracy,
 * score, time used, a description and a time, and an analog flag.
 */
package com.zalvatra.safe.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class ExaminationRecord {
    /**
     * Null until the row is inserted; a null id on insert lets SQLite pick the next key, and the
     * DAO then copies the generated row id back here.
     */
    @Id(autoincrement = true)
    private Long id;
    private int errorCount;
    private int correctCount;
    /**
     * Kept as text, so the DAO stores whatever formatted string callers set and null is allowed,
     * unlike the two int counts and the boolean, which map to NOT NULL columns.
     */
    private String accuracy;
    private String score;
    private String useTime;
    private String desc;
    private String time;
    private boolean analog;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getCorrectCount() {
        return this.correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public String getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getScore() {
        return this.score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUseTime() {
        return this.useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getAnalog() {
        return this.analog;
    }

    public void setAnalog(boolean analog) {
        this.analog = analog;
    }
}
