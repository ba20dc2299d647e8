/*
 * String keys for looking up a video's introduction and recommendation content.
 */
package com.media.jhkplayer.util;

public final class Tag {

    /** 用来获取视频简介内容的字段 */
    public static final String INTRODUCE = "introduce";

    /** 用来获取视频推荐内容的字段 */
    public static final String RECOMMEND = "recommend";
}
