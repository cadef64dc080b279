package ru.drarilix.print;

import ru.drarilix.print.form_render.PrintSection;
import ru.drarilix.print.printer_driver.PrinterDriver;

/** Форма печати */
public final class PrintForm
{

	/** Ориентация страницы */
	public PrinterDriver.Orientation orientation;
	/** Секция заголовка страницы */
	public PrintSection              sectionPageHeader;
	/** Секция "подвал" страницы */
	public PrintSection              sectionPageFooter;
	/** Секция заголовка документа */
	public PrintSection              sectionDocHeader;
	/** Секция "тело" документа */
	public PrintSection              sectionDocRow;
	/** Секция "подвал" документа */
	public PrintSection              sectionDocFooter;

}
