/*
 * Declares string getters for a caller's login details, such as user, client, database and
 * connection identifiers.
 */
package com.cg.brevir;

public interface ILoginInfo {
	String getCOMPNAME();

	String getUSERID();

	String getCLIENTVER();
	
	String getG2EXTENDEDINFO();

	String getCON();

	String getDBID();

	String getAUTHUSERID();

	String getCLIENTID();

	String getAISTYPE();

	String getAISURL();

}
