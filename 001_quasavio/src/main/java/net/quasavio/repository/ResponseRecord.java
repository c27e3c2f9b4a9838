/*
 * Holds one parsed response record as an array of field strings, dropping the leading piece that
 * ResponseParser's split leaves before the first field.
 */
package net.quasavio.repository;

/**
 * The class that is used to parse and store the server response
 * line after line
 * 
 * @see ResponseParser
 */
public class ResponseRecord {
	/**
	 * An array of fields (as strings) in this line {@link String}
	 */
	private String[] responseFields= null;

	/** this method is used to get the array of string fields
	 * @return the responseFields {@link String}
	 */
	public String[] getResponseFields() {
		return responseFields;
	}
	
	/**
	 * A standard constructor to create a new response object
	 * @param _responseFields the responseFields to set {@link String}
	 */
	public ResponseRecord(String[] _responseFields){
		// With one piece or fewer there are no fields, and getResponseFields returns null.
		if (_responseFields.length>1){
			this.responseFields = new String[_responseFields.length-1];
			for (int ix=1; ix<_responseFields.length;ix++){
				this.responseFields[ix-1] = _responseFields[ix];
			}
		}
	}

}
