/*
 * greenDAO entity for one question, stored in QUESTION_BANK by QuestionBankDao. It holds a unique
 * QID, a title, a type, an image, an answer, four option texts A to D, the unit and unit title,
 * and two nullable flags, WrongQuestion and Collection. TopicController copies these fields into
 * its per-question display maps and sends changed entities back through insertOrReplace.
 */
package com.zalvatra.safe.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

@Entity
public class QuestionBank {
    /**
     * Null until inserted; the DAO then fills it with the generated row id.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Backed by a UNIQUE column, so inserting a second row with the same non-null QID fails, while
     * SQLite still allows several rows whose QID is null.
     */
    @Unique
    private String QID;
    private String Title;
    private String QType;
    private String Image;
    private String Answer;
    private String A;
    private String B;
    private String C;
    private String D;
    private String Unit;
    private String UnitTitle;
    /**
     * A boxed Boolean rather than boolean, so null is a third state, which the DAO stores as SQL
     * NULL and reads back as null, distinct from false.
     */
    private Boolean WrongQuestion;
    private Boolean Collection;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQID() {
        return this.QID;
    }

    public void setQID(String QID) {
        this.QID = QID;
    }

    public String getTitle() {
        return this.Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getQType() {
        return this.QType;
    }

    public void setQType(String QType) {
        this.QType = QType;
    }

    public String getImage() {
        return this.Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getAnswer() {
        return this.Answer;
    }

    public void setAnswer(String Answer) {
        this.Answer = Answer;
    }

    public String getA() {
        return this.A;
    }

    public void setA(String A) {
        this.A = A;
    }

    public String getB() {
        return this.B;
    }

    public void setB(String B) {
        this.B = B;
    }

    public String getC() {
        return this.C;
    }

    public void setC(String C) {
        this.C = C;
    }

    public String getD() {
        return this.D;
    }

    public void setD(String D) {
        this.D = D;
    }

    public String getUnit() {
        return this.Unit;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public String getUnitTitle() {
        return this.UnitTitle;
    }

    public void setUnitTitle(String UnitTitle) {
        this.UnitTitle = UnitTitle;
    }

    public Boolean getWrongQuestion() {
        return this.WrongQuestion;
    }

    public void setWrongQuestion(Boolean WrongQuestion) {
        this.WrongQuestion = WrongQuestion;
    }

    public Boolean getCollection() {
        return this.Collection;
    }

    public void setCollection(Boolean Collection) {
        this.Collection = Collection;
    }
}
