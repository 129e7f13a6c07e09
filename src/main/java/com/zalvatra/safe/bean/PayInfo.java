/*
 * Holds a payment response wrapped in a data object, where DataBean carries an integer Fen field
 * and text fields for the bill title, certificate type and bill content. Nothing here validates or
 * converts the values; they are only stored and returned.
 */
package com.zalvatra.safe.bean;

public class PayInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The int defaults to 0 when never set, while the three strings default to null.
         */
        private int Fen;
        private String BillTile;
        private String CertType;
        private String BillContent;

        public int getFen() {
            return Fen;
        }

        public void setFen(int Fen) {
            this.Fen = Fen;
        }

        public String getBillTile() {
            return BillTile;
        }

        public void setBillTile(String BillTile) {
            this.BillTile = BillTile;
        }

        public String getCertType() {
            return CertType;
        }

        public void setCertType(String CertType) {
            this.CertType = CertType;
        }

        public String getBillContent() {
            return BillContent;
        }

        public void setBillContent(String BillContent) {
            this.BillContent = BillContent;
        }
    }
}
