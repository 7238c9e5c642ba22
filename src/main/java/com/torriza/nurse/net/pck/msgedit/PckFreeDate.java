/*
 * Sends a list of ECalendar days to the msgedit module; if the list is left null, Gson leaves the
 * days key out.
 */
package com.torriza.nurse.net.pck.msgedit;

import com.torriza.nurse.entity.ECalendar;
import com.google.gson.annotations.Expose;

import java.util.List;

public class PckFreeDate extends PckMsgEdit {
	@Expose
	public List<ECalendar> days;
	
	public PckFreeDate() {
		cmd = 0x2040001;
	}
}
