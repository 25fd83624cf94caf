package com.ellelix.zcgamesdk.model;

/**
 * 消费记录条目(列表只按条目数量显示，不读取字段)
 */
public class ConsumeBean {
}
