/*
 * Holds one HTTP response as getHttpPage fills it: status code, headers in arrival order and body
 * text.
 */
package it.seldevan.fticker.client;

import java.util.ArrayList;

public class HttpPage {
	/**
	 * Each entry is {name, value}. A list rather than a map, so repeated names such as several
	 * Set-Cookie lines are all kept in order.
	 */
	private ArrayList<String[]> headers = new ArrayList<String[]>();
	private int responseCode = 0;
	private int errorCode = 0;
	private String content = "";
	
	public void addHeader(String header,String value){
		headers.add(new String[]{header,value});
	}
	public ArrayList<String[]> getHeaders(){
		return headers;
	}
	
	/**
	 * Matches names only, case-insensitively, returning at the first hit; an empty list gives
	 * false.
	 */
	public boolean hasHeader(String headerName){
		boolean result = false;
		for(int i = 0; i < headers.size(); i++){
			String[] headerTemp = headers.get(i);
			String name = headerTemp[0];
			if (name.equalsIgnoreCase(headerName)){
				return true;
			}
		}
		return result;
	}
	
	/**
	 * Keeps the caller's list by reference, so later addHeader calls add to that same list.
	 */
	public void setHeaders(ArrayList<String[]> header){
		this.headers = header;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	@SuppressWarnings("unused")
	private void setErrorCode(int errorcode){
		this.errorCode = errorcode;
	}
	@SuppressWarnings("unused")
	private int getErrorCode(){
		return errorCode;
	}
	/**
	 * Status line, then one "name == value" line per header, a blank line and the body, e.g. "Http
	 * Code:200\nServer == x \n\nbody". printHeaders gives the same text without the blank line and
	 * body.
	 */
	public String toString(){
		String response = "Http Code:"+this.getResponseCode() + "\n";
		for(int i = 0; i < headers.size(); i++){
			String[] val = headers.get(i);
			response += val[0];
			if(val.length > 1){
				response += " == " + val[1];
			}
			response += " \n";
		}
		response += "\n";
		response += this.getContent();
		return response;
	}
	public String printHeaders(){
		String response = "Http Code:"+this.getResponseCode() + "\n";
		for(int i = 0; i < headers.size(); i++){
			String[] val = headers.get(i);
			response += val[0];
			if(val.length > 1){
				response += " == " + val[1];
			}
			response += " \n";
		}
		return response;
	}

}
