/*
 * Base for database handlers that stores the context and the database name, creates one E_BDD
 * helper and then calls the subclass's initialize() from the constructor.
 */
package com.welvatro.lib.bdd;

import android.content.Context;

public abstract class E_BDDHandler implements E_I_BDDHandler {
	
	private Context context;
	private E_BDD bdd;
	private String bddName;
	
	public E_BDDHandler(Context context, String bddName) {
		this.context = context;
		this.bddName = bddName;
		bdd = new E_BDD();
		// initialize() runs inside this constructor, before the subclass constructor body, so
		// subclass fields assigned there are still unset while it executes.
		initialize();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getBddName() {
		return bddName;
	}
	
	public E_BDD getBdd() {
		return bdd;
	}

}
