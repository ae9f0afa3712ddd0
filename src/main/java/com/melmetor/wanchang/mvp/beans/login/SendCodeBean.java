/*
 * Binds BaseBean's type parameter to the nested OBean, whose only field is a verify_id string with
 * a getter and setter.
 */
package com.melmetor.wanchang.mvp.beans.login;

import com.melmetor.wanchang.mvp.beans.BaseBean;

public class SendCodeBean extends BaseBean<SendCodeBean.OBean>{

    public static class OBean{
        private String verify_id;

        public String getVerify_id() {
            return verify_id;
        }

        public void setVerify_id(String verify_id) {
            this.verify_id = verify_id;
        }
    }
}
