/*
 * Namespace URIs for SOAP envelopes, the cz.cgm.com namespace, XML Schema instance, schema and
 * array serialization, plus the sukl.xml file name, as public string constants.
 */
package com.cg.brevir.server;

/** Konstanty týkající se protokolů */
public class Constants {
	public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String CZ_CGM_COM_NS = "http://cz.cgm.com/";
	public static final String W3_ORG_NS = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String ARRAYS_NS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
	public static final String W3_ORG_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	public static final String SUKL_XML_NAME = "sukl.xml";
	
}
