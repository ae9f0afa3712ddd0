/*
 * A contract for a goods comment item, made of getter and setter pairs for content, nickname,
 * addtime, star, headimgurl and an image list. Star and addtime are kept as strings, so any
 * numeric or date use needs parsing.
 */
package com.melmetor.wanchang.mvp.beans.goods;

import java.util.List;

public interface CommentItemImpl {
    String getContent();

    void setContent(String content);

    String getNickname();

    void setNickname(String nickname);

    String getAddtime();

    void setAddtime(String addtime);

    String getStar();

    void setStar(String star);

    String getHeadimgurl();

    void setHeadimgurl(String headimgurl);

    List<String> getImgs();

    void setImgs(List<String> imgs);
}
