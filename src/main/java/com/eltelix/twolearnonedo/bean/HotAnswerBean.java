package com.eltelix.twolearnonedo.bean;

/**
 * 热门问答列表的一行，字段与最新问答的一行相同。
 */
public class HotAnswerBean extends NewAnswerBean {
}
