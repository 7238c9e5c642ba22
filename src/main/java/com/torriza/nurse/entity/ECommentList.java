/*
 * Wraps the list of EComment reviews read from the JSON key comms.
 */
package com.torriza.nurse.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ECommentList extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@SerializedName("comms")
	public List<EComment> comms;
}
