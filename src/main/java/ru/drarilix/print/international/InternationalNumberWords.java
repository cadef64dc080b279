/*
 * Accessors for a language's number-word tables: the zero word, currency and sub-currency names,
 * male and female number words, triplet names and gender flags.
 */
package ru.drarilix.print.international;

public interface InternationalNumberWords {

	String getZeroName();
	String[] getSubCurrency();
	String[] getCurrency();
	String[][] getNumWordsMale();
	String[][] getNumWordsFemale();
	String[][] getTripletNames();
	boolean[] getTripletMale();
	boolean isCurrenyMale();
	boolean isSubCurrenyMale();
}
