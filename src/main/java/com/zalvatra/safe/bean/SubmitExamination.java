/*
 * Pairs a question id with an answer, with the fastjson names pinned to QID and Answer so the JSON
 * keys keep exactly that spelling.
 */
package com.zalvatra.safe.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class SubmitExamination {
    @JSONField(name = "QID")
    private String QID;
    @JSONField(name = "Answer")
    private String Answer;

    public String getQID() {
        return QID;
    }

    public void setQID(String QID) {
        this.QID = QID;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String Answer) {
        this.Answer = Answer;
    }
}
