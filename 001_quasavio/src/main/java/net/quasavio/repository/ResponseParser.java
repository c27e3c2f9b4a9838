/*
 * Splits the raw service text into records at each newline followed by <record>, keeps only chunks
 * that contain <data>, and splits those at each newline followed by <data>. For
 * "x\n<record>\n<data>a\n<data>b", the first chunk has no <data> and is dropped, and the second
 * splits into "", "a" and "b".
 */
package net.quasavio.repository;

import java.util.ArrayList;

/**
 * An object to parse the server response
 * 
 *
 * @see ResponseRecord
 */
public class ResponseParser {
	/**
	 * Parse the response String into ArrayList<ResponseRecord>. Each record separated with
	 * <br>
	 * &lt;record&gt;
	 * <br>
	 * and each field in the record separated with
     * <br>        
     * &lt;data&gt;
  	 * @param responseText a response text parsed as text (not including error code) {@link String}
	 * @return a list of record objects which mirrors the service response {@link ArrayList}<{@link ResponseRecord}>
	 * @see ResponseRecord
	 */
	static public ArrayList<ResponseRecord> parse(String responseText){
		/*initialize result*/		
		ArrayList<ResponseRecord> result = new ArrayList<ResponseRecord> ();
		
		/*split lines*/
		String[] records = responseText.split("\n<record>");
		/*an for each line create a new ResponseRecord*/
		for (int recordIx=0; recordIx<records.length; recordIx++){
			if (records[recordIx].trim()!="" && records[recordIx].indexOf("<data>")!=-1)
			{   
				/*split to fields*/
				String[] fields = records[recordIx].split("\n<data>");
				// ResponseRecord drops the first piece, which is the text before the first <data>.
				result.add(new ResponseRecord(fields));
			}
		}		
		
		return result;
	}
}
