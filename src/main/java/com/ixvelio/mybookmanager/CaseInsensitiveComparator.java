/*
 * Orders strings ignoring case; both arguments are cast to String, so other element types throw
 * ClassCastException.
 */
package com.ixvelio.mybookmanager;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {
	  int compareNames(String name1, String name2) {
		  return name1.compareToIgnoreCase(name2);
	  }
		 
	  @Override
	  public int compare(Object o1, Object o2) {
		  	return compareNames((String) o1, (String) o2);
	  }
	 
}
