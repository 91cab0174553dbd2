/*
 * Runs one HTTP request off the main thread and hands the response body as a string to a
 * CurlListener on the main thread. The constructor fixes the method code and form fields, and
 * execute(url) then goes through doInBackground. That method builds the request with getRequest
 * and reads a 200 response line by line, and onPostExecute delivers the text. Failures are logged
 * or printed rather than thrown, so the listener receives an empty string both for errors and for
 * non-200 statuses.
 */
package com.welvatro.lib.curl;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class CurlConnection extends AsyncTask<String, Void, String> {

	//####################
    //Static
    //####################
    public static final int CURL_POST = 0;
    /**
     * Method codes, starting from CURL_POST as 0, that getRequest switches on through curlType.
     */
    public static final int CURL_GET = 1;
    public static final int CURL_DELETE = 2;
    public static final int CURL_PUT = 3;
    public static final int CURL_PATCH = 4;
    
    //####################
    //Attributes
    //####################
    private int curlType;
    /**
     * Form fields sent as the body of POST, PUT and PATCH; GET and DELETE do not use them.
     */
    private List<NameValuePair> nameValuePairs;
    private CurlListener curlListener;
    
    //####################
    //Constructors
    //####################
    public CurlConnection(int curlType, CurlListener curlListener, List<NameValuePair> nameValuePairs) {
    	this.curlListener = curlListener;
    	this.curlType = curlType;
    	this.nameValuePairs = nameValuePairs;
    }
    
    //####################
    //AsyncTask Methods
    //####################
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private HttpUriRequest getRequest(String url) throws UnsupportedEncodingException{
    	HttpUriRequest request = null;
        // A curlType outside 0 to 4 matches no case and leaves request null.
        switch(this.curlType){
            case CURL_POST:
                final HttpPost post = new HttpPost(url);
                // The pairs are encoded as a url-encoded form body; PUT and PATCH below do the
                // same without an Accept header.
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                post.setHeader("Accept", "application/json");
                request = post;
                break;
            case CURL_GET:
                final HttpGet get = new HttpGet(url);
                get.addHeader("content-type", "application/json");
                request = get;
                break;
            case CURL_DELETE:
            	request = new HttpDelete(url);
                break;
            case CURL_PUT:
            	final HttpPut put = new HttpPut(url);
                put.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                request = put;
                break;
            case CURL_PATCH:
            	final HttpPatch patch = new HttpPatch(url);
                patch.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                request = patch;
                break;
        }
        return request;
     }
    
    @Override
    protected String doInBackground(String... urls) {
    	
    	StringBuilder builder = new StringBuilder();
        final HttpClient client = new DefaultHttpClient();
        try {
        	
            // Only the first URL passed to execute is used; any further ones are ignored.
            final HttpResponse response = client.execute(getRequest(urls[0]));        	
            
            final StatusLine statusLine = response.getStatusLine();
            final int statusCode = statusLine.getStatusCode();            

            if (statusCode == HttpStatus.SC_OK) {
            	
                final HttpEntity entity = response.getEntity();
                final InputStream content = entity.getContent();
                
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                
                // readLine drops line breaks, so a multi-line body arrives joined without
                // separators: lines "a" and "b" become "ab".
                while ((line = reader.readLine()) != null) 
                    builder.append(line);
                
            } else {         	
            	
            	// A non-200 status is only logged; the builder stays empty and the listener later
            	// receives an empty string.
            	Log.e("Getter", "Error al conectar con el servidor");
            	
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shutting down the connection manager in finally releases the client's connections on
            // every path, including after an exception.
            client.getConnectionManager().shutdown();
        }
        
        return builder.toString();
        
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread, so the listener may touch views; with a null
        // listener the result is dropped.
        if (this.curlListener != null)
        	this.curlListener.callback(result);
    }
    

}
