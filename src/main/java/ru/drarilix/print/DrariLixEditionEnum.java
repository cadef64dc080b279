/*
 * Names the three DrariLix editions; each constant's code, matching the stored Edition value, is
 * only range-checked here.
 */
package ru.drarilix.print;

import ru.drarilix.common.Log;

/** Версия DrariLix */
public enum DrariLixEditionEnum
{
	/** Демоверсия */
	Demo( 0 ),
	/** Обычная */
	Normal( 2 ),
	/** Профессиональная */
	Pro( 1 );

	/** Конструктор */
	private DrariLixEditionEnum( int code )
	{
		Log.assertTrue( "Invalid DrariLix edition", code >= 0 && code <= 2 );
	}
}
