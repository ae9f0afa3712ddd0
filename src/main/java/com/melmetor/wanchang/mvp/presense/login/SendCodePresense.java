package com.melmetor.wanchang.mvp.presense.login;

import com.melmetor.wanchang.mvp.beans.login.SendCodeBean;
import com.melmetor.wanchang.mvp.model.request.OKHttpRequestModel;
import com.melmetor.wanchang.mvp.model.request.OKHttpUIUpdataListener;

import java.util.Map;

public class SendCodePresense {
	
	public SendCodePresense(OKHttpUIUpdataListener listener,Map<String, String> params,String url) {
		OKHttpRequestModel model =new OKHttpRequestModel(listener);
		model.okhHttpPost(url, params, new SendCodeBean(), true);
	}	
}
