/*
 * Base importer that reads a whole stream as UTF-8 text, parses it as a JSON object and hands that
 * object to the subclass's ImportFromJson; it can also wrap itself in an HttpRequest.
 */
package Smarthouse.Mobile.AndroidCore.Communication;

import Smarthouse.Mobile.AndroidCore.Logging.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONObject;

public abstract class JsonImporter<T, S> implements IImporter<T, S> {

	@Override
	public T Import(InputStream stream, S input) {

		T output = null;
		try {
			StringBuilder textBuilder = new StringBuilder();
			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8") , 1024);
	
			int c = 0;
			// Reads in 1 KB chunks and leaves the stream open for the caller to close.
			while ((c = reader.read(buffer, 0, buffer.length)) != -1) {
			    textBuilder.append(buffer, 0, c);
			}
	
	    	String jsonString = textBuilder.toString();
	    	JSONObject json = new JSONObject(jsonString);
	    	
	    	output = ImportFromJson(json, input);
	    	
		} catch (Exception ex) {
			// Any read or parse error, including a top-level JSON array, is logged and yields
			// null, which Request treats as failure.
			Logger.Log(this, ex);
        }
		
		return output;
	}
	
	public HttpRequest<T, S> CreateHttpRequest(S input, int retryCount){
		HttpRequest<T, S> request = new HttpRequest<T, S>(this, input, retryCount);
		
		return request;
	}

	protected abstract T ImportFromJson(JSONObject json, S input);
}
