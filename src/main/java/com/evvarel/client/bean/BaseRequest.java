/*
 * Empty serializable base type whose fixed serialVersionUID is inherited by subclasses.
 */
package com.evvarel.client.bean;

import java.io.Serializable;

public class BaseRequest implements Serializable{

	private static final long serialVersionUID = 4538905471576121289L;

}
