/*
 * Plain holder pairing one string key with one string value.
 */
package com.solveren.im.entry;

public class KeyValue {
	
	 public String key;
	 
	 public String value;

}
