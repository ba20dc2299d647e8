/*
 * Empty serializable base type that both ad content entity classes extend.
 */
package com.ju.sdk.cmpm.bean;

import java.io.Serializable;

public class BaseContentEntity implements Serializable {
    private static final long serialVersionUID = 8395270033040345338L;

}
