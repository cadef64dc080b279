package ru.drarilix.print.international;

/**
 * Word tables of one language, written as '|'-separated lists of ten (index = digit). Gendered
 * languages give separate female units; others use the male ones for both.
 */
class NumberWordsTable implements InternationalNumberWords {
	final String zero;
	final String[][] male;
	final String[][] female;
	final String[][] triplets;
	final boolean[] tripletMale;
	final String[] currency;
	final String[] subCurrency;
	final boolean currencyMale;
	final boolean subCurrencyMale;

	static String[] ten(String s) {
		String[] a = s.split("\\|", -1);
		if (a.length == 1) {
			a = new String[10];
			java.util.Arrays.fill(a, s);
		}
		return a;
	}

	/**
	 * units, tens, hundreds, teens: the word lists; groups: names of the units, thousands, millions and
	 * billions groups (by last digit); groupMale: the gender of each group.
	 */
	NumberWordsTable(String zero, String units, String unitsFemale, String tens, String hundreds, String teens,
			String[] groups, boolean[] groupMale, String currency, boolean currencyMale, String subCurrency,
			boolean subCurrencyMale) {
		this.zero = zero;
		male = new String[][]{ten(units), ten(tens), ten(hundreds), ten(teens)};
		female = new String[][]{ten(unitsFemale), male[1], male[2], male[3]};
		triplets = new String[groups.length + 1][];
		triplets[0] = ten("");
		for (int i = 0; i < groups.length; i++) triplets[i + 1] = ten(groups[i]);
		tripletMale = groupMale;
		this.currency = ten(currency);
		this.subCurrency = ten(subCurrency);
		this.currencyMale = currencyMale;
		this.subCurrencyMale = subCurrencyMale;
	}

	@Override public String getZeroName() { return zero; }
	@Override public String[] getSubCurrency() { return subCurrency; }
	@Override public String[] getCurrency() { return currency; }
	@Override public String[][] getNumWordsMale() { return male; }
	@Override public String[][] getNumWordsFemale() { return female; }
	@Override public String[][] getTripletNames() { return triplets; }
	@Override public boolean[] getTripletMale() { return tripletMale; }
	@Override public boolean isCurrenyMale() { return currencyMale; }
	@Override public boolean isSubCurrenyMale() { return subCurrencyMale; }
}
