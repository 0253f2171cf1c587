package com.cg.brevir.server;

public enum Db3SourceEnum {
	  // Offline sukl data
	  SOURCE_OFFLINE, 
	  // Online číselníky z DoctorBox
	  SOURCE_ONLINE; 

}
