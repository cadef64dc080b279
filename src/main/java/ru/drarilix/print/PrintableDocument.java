package ru.drarilix.print;

import ru.drarilix.common.ExpressionEvaluator;

/**
 * Печатаемый документ
 *
 * @scription Документ для печати
 *
 * @see DocumentPrinter
 * @see PrintForm
 *
 */
public interface PrintableDocument
{
/**
 * Получить количество строк в теле документа
 *
 * @return Количество строк в теле документа
 */
	int getRowCount();

/**
 * Установить значения переменных для вычисления секции заголовка страницы
 *
 * @param ee Хранилище переменных
 */
	void setPageHeaderVariables( ExpressionEvaluator ee );

/**
 * Установить значения переменных для вычисления секции "подвала" страницы
 *
 * @param ee Хранилище переменных
 */
	void setPageFooterVariables( ExpressionEvaluator ee );

/**
 * Установить значения переменных для вычисления секции заголовка документа
 *
 * @param ee Хранилище переменных
 */
	void setDocHeaderVariables( ExpressionEvaluator ee );

/**
 * Установить значения переменных для вычисления "подвала" секции документа
 *
 * @param ee Хранилище переменных
 */
	void setDocFooterVariables( ExpressionEvaluator ee );

/**
 * Установить значения переменных для вычисления секции "тела" документа
 *
 * @param row Номер строки документа, для которой вычитываются данные
 * @param ee Хранилище переменных
 */
	void setDocRowVariables( int row, ExpressionEvaluator ee );

/**
 * Событие начала страницы (заполнение переменных)
 *
 * @param ee Хранилище переменных
 */
	void onStartPage( ExpressionEvaluator ee );

/**
 * Событие начала печати документа (заполнение переменных)
 *
 * @param ee Хранилище переменных
 * @param title Заголовок
 */
	void onStartDocument( ExpressionEvaluator ee, String title );

/**
 * Событие завершения печати документа
 */
	void onComplete();
}
