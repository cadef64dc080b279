package ru.drarilix.print;

import ru.drarilix.common.BuyerCheckRecipient;

/**
 * Печатаемый чек
 *
 */
public interface PrintableDocumentCheck extends PrintableDocument
{

	/**
	 * Установить номер чека
	 *
	 * @param nc Номер чека
	 */
	void onCheckNumber( String nc );

	/**
	 * Параметры чека
	 *
	 * @param r Получатель чека
	 */
	void onRecipient( BuyerCheckRecipient r );

	/**
	 * Получить номер текущего чека
	 *
	 * @return Номер текущего чека
	 */
	String getCheckNumber();

	/** The register's fiscal document number of the receipt just printed. */
	default void setFiscalDocNumber( String number )
	{
		onCheckNumber( number );
	}

	/** Text printed above the goods of a receipt copy; none unless the document gives one. */
	default String getBodyHeader()
	{
		return "";
	}

	/** Text printed below the goods of a receipt copy. */
	default String getBodyFooter()
	{
		return "";
	}

}
