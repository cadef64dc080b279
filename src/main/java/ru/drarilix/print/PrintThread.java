package ru.drarilix.print;

import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.huawei.location.gnss.sdm.FormCanvas;

import java.util.ArrayList;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.common.RunnableParametrized;
import ru.drarilix.print.io.PrinterInterface;
import ru.drarilix.print.printer_driver.AndroidPrinter;
import ru.drarilix.print.printer_driver.PdfPrinter;
import ru.drarilix.print.printer_driver.PrinterDriver;

/**
 * Поток печати
 * Печатает несколько задач подряд
 */
public final class PrintThread extends Thread implements PagePrinter
{

	/** Список задач для печати */
	public final ArrayList<DocumentPrinter.PrintJob> jobs;
	/** Интерфейс принтера */
	public final PrinterInterface                    interf;
	/** Драйвер принтера */
	public PrinterDriver                             drv;
	/** Текущая задача */
	public DocumentPrinter.PrintJob                  jobCurrent;
	/** Сигнал остановки печати */
	public volatile boolean                          stop = false;
	/** Активити, которое инициировало печать */
	public final CommonMaterialActivity activity;
	/** Событие, вызываемое при завершении печати */
	public Runnable                                   onCompleted;
	/** Событие, вызываемое при начале печати первой задачи */
	public RunnableParametrized onJobStart;
	/** Событие, вызываемое при ошибке печати */
	public RunnableParametrized onError;

	/**
	 * Конструктор
	 * @param js Набор задач на печать
	 * @param act Активити, инициирующее печать
	 */
	public PrintThread( ArrayList<DocumentPrinter.PrintJob> js, CommonMaterialActivity act, PrinterDriver pd, PrinterInterface pi )
	{
		jobs = js;
		drv = pd;
		interf = pi;
		activity = act;
	}

	/** Печать страницы */
	public final void printCanvas( FormCanvas can, int maxColumns ) throws MessageException
	{
		activity.getSharedPreferences( "Global", Context.MODE_PRIVATE );
		drv.Print( maxColumns, can, interf, activity );
		// The per-page callback runs only for drivers other than AndroidPrinter and PdfPrinter,
		// and only when an interface is set.
		if( !( drv instanceof AndroidPrinter ) && !( drv instanceof PdfPrinter ) && interf != null )
		{
			interf.onPagePrinted( activity );
		}
	}

	/** Выполнение печати */
	@Override
	public final void run()
	{
		PowerManager.WakeLock mWakeLock;
		// A partial wake lock keeps the CPU running with the screen off.
		mWakeLock = ( (PowerManager)activity.getSystemService( Context.POWER_SERVICE ) ).newWakeLock( PowerManager.PARTIAL_WAKE_LOCK ,
																									  PrintThread.class.getName() );
		stop = false;
		// Gives this thread a Looper for code run here that requires one.
		Looper.prepare();
		try
		{
			// The timeout frees the lock after 15 minutes even if printing hangs.
			mWakeLock.acquire( 15 * 60 * 1000L /*15 minutes*/ );
			// Stop is checked only between jobs, so the current job always finishes; onJobStart
			// fires for the first job only.
			for( int i = 0 ; i < jobs.size() && !stop ; i++ )
			{
				jobCurrent = jobs.get( i );
				if( i == 0 && onJobStart != null )
					onJobStart.run( jobCurrent.name );
				jobCurrent.renderer.render( this );
			}
			// Runs after a stop too, but an exception skips finishing.
			drv.onDocumentPrinted( interf, activity );
		}
		catch( Exception e )
		{
			Log.trace( e );
			Log.logError( e );
			if( onError != null )
				onError.run( e );
		}
		finally
		{
			drv = null;
			if( interf != null )
			{
				try
				{
					interf.close( activity );
				}
				catch( Exception ce )
				{
					Log.trace( ce );
				}
			}
			// The lock may already have expired, and releasing an unheld lock throws.
			if( mWakeLock.isHeld() )
				mWakeLock.release();
		}
		// Called after both success and error.
		if( onCompleted != null )
			onCompleted.run();
	}
}
