/*
 * Subclasses Product so that isCalgaryStampede always reports true for this app.
 */
package com.selbero.calgarystampede;

import android.content.Context;

import com.pritelor.core.model.Product;

@SuppressWarnings("unused")
public class ProductCustom extends Product {
	@SuppressWarnings("SameReturnValue")	
	@Override
	public boolean isCalgaryStampede() {
		return true;
	}
	
	/**
	 * The Context goes straight to Product's constructor, with no setup of its own.
	 */
	public ProductCustom(Context context) {
		super(context);
	}

}
