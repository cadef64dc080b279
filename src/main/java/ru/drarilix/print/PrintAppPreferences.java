/*
 * Wraps the private "Global" SharedPreferences to read the UI locale and theme and to store which
 * printer and fiscal register classes to use. Interface and driver choices are saved as fully
 * qualified class names and rebuilt by reflection through a public constructor taking a Context.
 * Any failure to rebuild falls back to a fixed class, or to null for the register driver. All
 * setters share one lazily created editor: with autoSave each setter commits at once, otherwise
 * the caller must commit editor. It also keeps an edition code and a list of up to 50 address and
 * session id pairs.
 */
package ru.drarilix.print;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Locale;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.print.fr_driver.FRDriver;
import ru.drarilix.print.io.FRBluetoothInterface;
import ru.drarilix.print.io.PrinterInterface;
import ru.drarilix.print.io.PrinterWiFiInterface;
import ru.drarilix.print.io.WiFiInterface;
import ru.drarilix.print.printer_driver.ImagePrinter;
import ru.drarilix.print.printer_driver.PrinterDriver;

/** Глобальные настройки */
public class PrintAppPreferences
{

	/** Глобальные настройки */
	public final SharedPreferences globalPreferences;
	/** Автоматически сохранять настройки */
	public final boolean          autoSave;
	/** Объект для правки настроек */
	public       SharedPreferences.Editor editor;

	/**
	 * The same preferences; kind tells the caller's use (0 printing, 1 locale and theme, 2 edition)
	 * and changes nothing.
	 */
	public PrintAppPreferences(int kind, Context context, boolean autoSave)
	{
		// kind is ignored, so all three uses read and write the same file.
		this(context, autoSave);
	}

	public PrintAppPreferences(Context context, boolean autoSave)
	{
		editor = null;
		this.autoSave = autoSave;
		globalPreferences = context.getSharedPreferences( "Global", Context.MODE_PRIVATE );
	}

	/** Подготовить объект изменения настроек */
	public void prepareEditor()
	{
		// Reusing one editor lets several setters batch their changes into a single commit when
		// autoSave is off.
		if( editor == null )
			editor = globalPreferences.edit();
	}

	/** Получить текущую локаль */
	public Locale getLocale()
	{
		// A missing value, an empty string, "default" and "default_DEFAULT" all yield the system
		// locale.
		String _lang = globalPreferences.getString( "Language", "default_DEFAULT" );
		if( _lang.length() == 0 )
			return Locale.getDefault();
		if( _lang.equals( "default" ) )
			return Locale.getDefault();
		if( _lang.equals( "default_DEFAULT" ) )
			return Locale.getDefault();
		// "ru_RU" gives Locale("ru", "RU") and "en" gives Locale("en"); "_" splits to an empty
		// array, which yields the default locale, and parts after the second are ignored.
		String[] lc = _lang.split( "_" );
		if( lc.length == 0 )
			return Locale.getDefault();
		if( lc.length < 2 )
			return new Locale( lc[0] );
		return new Locale( lc[0], lc[1] );
	}

	/**
	 * Получить ID темы
	 * @param ctx Контекст
	 * @return ID темы
	 */
	public int getMaterialTheme( Context ctx )
	{
		String theme;
		// When nothing is stored, Android 10 and later follow the system night mode, while older
		// versions use the light theme.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
			theme = globalPreferences.getString( "Theme", "System" );
		else
			theme = globalPreferences.getString( "Theme", "Light" );
		switch( theme )
		{
		case "Black" :
			return R.style.MaterialDarkTheme;
		case "System" :
			int m = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			if( m == Configuration.UI_MODE_NIGHT_YES )
				return R.style.MaterialDarkTheme;
			return R.style.MaterialLightTheme;
		// "Light" and any unrecognised value give the light theme.
		default :
			return R.style.MaterialLightTheme;
		}
	}

	/** Сохранить интерфейс работы с принтером */
	public void setPrinterInterface( PrinterInterface drv )
	{
		prepareEditor();
		// Only the class name is kept, so the class needs a public constructor taking a Context
		// for the getter to rebuild it.
		editor.putString( "PrinterInterface", drv.getClass().getName() );
		if( autoSave )
			editor.commit();
	}

	/** Получить интерфейс работы с принтером */
	public PrinterInterface getPrinterInterface( Context context )
	{
		try
		{
			// If the class is missing, has no such constructor, fails to construct or is not a
			// PrinterInterface, a new PrinterWiFiInterface is returned instead.
			String name = globalPreferences.getString( "PrinterInterface", WiFiInterface.class.getName() );
			Class<?> clazz = Class.forName( name );
			Constructor<?> ctor = clazz.getConstructor( Context.class );
			return (PrinterInterface)ctor.newInstance( context );
		}
		catch( Exception e )
		{
			return new PrinterWiFiInterface( context );
		}
	}

	/** Сохранить драйвер принтера */
	public void setPrinterDriver( PrinterDriver drv )
	{
		prepareEditor();
		editor.putString( "PrinterDriver", drv.getClass().getName() );
		if( autoSave )
			editor.commit();
	}

	/** Получить драйвер принтера */
	public PrinterDriver getPrinterDriver( Context context )
	{
		try
		{
			// ImagePrinter is both the default when nothing is stored and the fallback when
			// rebuilding fails.
			String name = globalPreferences.getString( "PrinterDriver", ImagePrinter.class.getName() );
			Class<?> clazz = Class.forName( name );
			Constructor<?> ctor = clazz.getConstructor( Context.class );
			return (PrinterDriver)ctor.newInstance( context );
		}
		catch( Exception e )
		{
			return new ImagePrinter( context );
		}
	}

	/** Сохранить интерфейс работы с фискальным регистратором */
	public void setFRInterface( PrinterInterface drv )
	{
		prepareEditor();
		editor.putString( "FRInterface", drv.getClass().getName() );
		if( autoSave )
			editor.commit();
	}

	/** Получить интерфейс работы с фискальным регистратором */
	public PrinterInterface getFRInterface( Context context )
	{
		try
		{
			// A Bluetooth interface is used both by default and when rebuilding fails.
			String name = globalPreferences.getString( "FRInterface", FRBluetoothInterface.class.getName() );
			Class<?> clazz = Class.forName( name );
			Constructor<?> ctor = clazz.getConstructor( Context.class );
			return (PrinterInterface)ctor.newInstance( context );
		}
		catch( Exception e )
		{
			return new FRBluetoothInterface( context );
		}
	}

	/** Сохранить драйвер фискального регистратора */
	public void setFRDriver( FRDriver drv )
	{
		prepareEditor();
		// Storing null leaves getFRDriver returning null, meaning no register driver is set.
		if( drv == null )
			editor.putString( "FRDriver", null );
		else
			editor.putString( "FRDriver", drv.getClass().getName() );
		if( autoSave )
			editor.commit();
	}

	/** Сохранить настройки фискального регистратора */
	public void setFRDriverSettings( String drv, Class<?> frd )
	{
		prepareEditor();
		// The key ends with Class.toString(), so it reads "FRDriverSettings_class " followed by
		// the full class name.
		editor.putString( "FRDriverSettings_" + frd.toString(), drv );
		if( autoSave )
			editor.commit();
	}

	/** Получить драйвер фискального регистратора */
	public FRDriver getFRDriver( Context context )
	{
		try
		{
			// Unlike the other getters, this one has no fallback class: errors are logged and null
			// is returned.
			String name = globalPreferences.getString( "FRDriver", null );
			if( name == null )
				return null;
			Class<?> clazz = Class.forName( name );
			Constructor<?> ctor = clazz.getConstructor( Context.class );
			return (FRDriver)ctor.newInstance( context );
		}
		catch( Exception e )
		{
			Log.logError( e );
			return null;
		}
	}

	/** Задать id сессии для адреса (хранится не более 50 записей) */
	public void setLastSessionId( String url, String id )
	{
		// The new pair goes first, so the list runs from newest to oldest; any older entry for the
		// same address is dropped. Lines without exactly one tab, such as the empty string left by
		// an empty value, are also dropped.
		ArrayList<String> als = new ArrayList<>();
		als.add( url + '\t' + id );
		String[] loa = globalPreferences.getString( "LastSessionId", "" ).split( "\n" );
		for( String s : loa )
		{
			String[] lasArray = s.split( "\t" );
			if( lasArray.length == 2 && !lasArray[0].equals( url ) )
			als.add( s );
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for( String s : als )
		{
			sb.append( s );
			sb.append( '\n' );
			// The cap of 50 includes the new entry, so when the list is full the oldest entry
			// falls off.
			if( ++count == 50 )
				break;
		}
		if( editor == null )
			editor = globalPreferences.edit();
		editor.putString( "LastSessionId", sb.toString() );
		if( autoSave )
			editor.commit();
	}

	/** Найти id сессии для адреса */
	public String getLastSessionId( String url )
	{
		try
		{
			// The first match is the newest because setLastSessionId puts new entries first; if
			// nothing matches, "" is returned.
			String[] loa = globalPreferences.getString( "LastSessionId", "" ).split( "\n" );
			for( String s : loa )
			{
				String[] lasArray = s.split( "\t" );
				if( lasArray.length == 2 && lasArray[0].equals( url ) )
					return lasArray[1];
			}
		}
		catch( Exception e )
		{
		}
		return "";
	}

	/** Установить версию DrariLix */
	public void setEdition( int edit )
	{
		// An edit value outside 1..3 makes the array lookup throw before anything is put; for
		// example, 3 becomes index 2 and stores code 1.
		if( editor == null )
			editor = globalPreferences.edit();
		// edit is 1 Demo, 2 Normal, 3 Pro; the stored code is 0 Demo, 1 Pro, 2 Normal.
		editor.putInt( "Edition", new int[]{ 0, 2, 1 }[edit - 1] );
		if( autoSave )
			editor.commit();
	}

	/** Получить версию DrariLix */
	public DrariLixEditionEnum getEdition()
	{
		try
		{
			// The default is Demo's ordinal, 0. The switch maps stored codes rather than ordinals,
			// so 1 means Pro even though Pro is declared last. A value stored under another type
			// throws, which also gives Demo.
			int edition = globalPreferences.getInt( "Edition", DrariLixEditionEnum.Demo.ordinal() );
			Log.assertTrue( "Invalid DrariLix edition", edition >= 0 && edition <= 2 );
			switch( edition )
			{
			case 0 : return DrariLixEditionEnum.Demo;
			case 1 : return DrariLixEditionEnum.Pro;
			case 2 : return DrariLixEditionEnum.Normal;
			default : return DrariLixEditionEnum.Demo;
			}
		}
		catch( Exception ign )
		{
			return DrariLixEditionEnum.Demo;
		}
	}

}
