/*
 * Binds BaseBean's type parameter to OBean. OBean carries the can, freeze and all values and a
 * list of InformationBean entries, each holding integral, unfreeze_time and end.
 */
package com.melmetor.wanchang.mvp.beans.mine;

import com.melmetor.wanchang.mvp.beans.BaseBean;

import java.util.List;

public class MyPointsBean extends BaseBean<MyPointsBean.OBean> {

    public static class OBean {
        /**
         * Only can is a String, while freeze and all are ints, so comparing or adding can against
         * them needs parsing first.
         */
        private String can;
        private int freeze;
        private int all;
        /**
         * There is no initializer, so this stays null rather than empty until setInformation is
         * called, and callers that iterate it must check for null.
         */
        private List<InformationBean> information;

        public String getCan() {
            return can;
        }

        public void setCan(String can) {
            this.can = can;
        }

        public int getFreeze() {
            return freeze;
        }

        public void setFreeze(int freeze) {
            this.freeze = freeze;
        }

        public int getAll() {
            return all;
        }

        public void setAll(int all) {
            this.all = all;
        }

        public List<InformationBean> getInformation() {
            return information;
        }

        public void setInformation(List<InformationBean> information) {
            this.information = information;
        }

        /**
         * Declared static so it can be created without an enclosing OBean instance.
         */
        public static class InformationBean {
            private String integral;
            private String unfreeze_time;
            /**
             * An int that defaults to 0 when never set, unlike the two String fields, which
             * default to null.
             */
            private int end;

            public String getIntegral() {
                return integral;
            }

            public void setIntegral(String integral) {
                this.integral = integral;
            }

            public String getUnfreeze_time() {
                return unfreeze_time;
            }

            public void setUnfreeze_time(String unfreeze_time) {
                this.unfreeze_time = unfreeze_time;
            }

            public int getEnd() {
                return end;
            }

            public void setEnd(int end) {
                this.end = end;
            }
        }
    }
}
