/*
 * Single-hook contract that E_BDDHandler invokes once during construction.
 */
package com.welvatro.lib.bdd;

public interface E_I_BDDHandler {
	
	public void initialize();

}
