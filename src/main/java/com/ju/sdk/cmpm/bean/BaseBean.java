package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

/**
 * 实体类基类
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1L;

}
