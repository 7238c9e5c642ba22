package com.torriza.nurse.net.pck.version;

import com.torriza.nurse.MyApplication;
import com.torriza.nurse.util.PreferenceUtil;

public class PckHospitalList extends PckVersion 
{
	public PckHospitalList()
	{
		cmd = 0x2010005;
		
		// Each construction also resets the stored hospital version, not only the one sent.
		PreferenceUtil.saveString(MyApplication.getInstance(),
				"version_hospital", "0.0.0.0");
		version = "0.0.0.0";
	}

}
