/*
 * Carries the cmd and result codes that Gson reads from a server response, for each class here
 * that extends it.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("cmd")
	public int cmd;
	
	@SerializedName("result")
	public int result;
}
