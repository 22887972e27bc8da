/*
 * Stand-in for the AS/400 host's client access class Trace: the stand-in host writes no trace,
 * so switching the trace categories on or off changes nothing.
 */
package com.ibm.as400.access;

public class Trace {

	public static void setTraceDiagnosticOn(boolean on) {}
	public static void setTraceInformationOn(boolean on) {}
	public static void setTraceWarningOn(boolean on) {}
	public static void setTraceErrorOn(boolean on) {}
	public static void setTraceConversionOn(boolean on) {}
	public static void setTraceDatastreamOn(boolean on) {}
	public static void setTraceProxyOn(boolean on) {}
	public static void setTraceOn(boolean on) {}
}
