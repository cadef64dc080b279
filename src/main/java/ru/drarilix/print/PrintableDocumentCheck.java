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

}
