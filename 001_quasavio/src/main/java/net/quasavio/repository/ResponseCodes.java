package net.quasavio.repository;

/**
 * an enumeration of typical service response codes 
 * 
 *
 */
public class ResponseCodes {
	/**
	 * Response code for successful server call
	 */
	public static final String ERR_SUCCESS = "0";
	/**
	 *	Response code for MySQL server error
	 */
	public static final String ERR_MYSQL   = "1";
	/**
	 *	Response code when no results were found for the query request
	 */
	public static final String ERR_NORESULT = "2";
	/*
	 * Response code for an unknown error
	 */
	public static final String ERR_UNKNOWN  = "3";						 
	/*
	 * Response code for an invalid call
	 */
	public static final String ERR_INVALIDCALL ="4";					 
	/**
	 * response code when update is required
	 */
	public static final String ERR_NEEDUPDATE  = "5";

}
