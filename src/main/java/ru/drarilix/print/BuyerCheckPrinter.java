package ru.drarilix.print;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.BuyerCheckRecipient;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.fr_driver.FRDriver;
import ru.drarilix.print.io.PrinterInterface;

/** Класс для управления печатью чеков покупателя. Печать на отдельном потоке. */
public final class BuyerCheckPrinter {
	/** Драйвер фискального регистратора (в потоке печати). */
	public FRDriver drv = null;
	/** Интерфейс связи с фискальным регистратором (в потоке печати). */
	public PrinterInterface interf = null;

	/** Текущий экземпляр потока печати. */
	public CheckPrintThread thread = null;
	/** Документ печати. */
	public PrintableDocumentCheck doc = null;
	/** Остановить операцию печати. */
	public volatile boolean stop = false;
	/** Диалог на время операции печати. */
	public ProgressDialog printDialog = null;
	/** Объект для синхронизации. */
	public final Object printingInProgress = new Object();
	/** Получатель чека. */
	public BuyerCheckRecipient recipient = null;

	/** Активность, инициирующая печать. */
	public final Activity activity;

	/** Именем агента, от имени которого выполняются операции (может быть пустой строкой). */
	public final String agentName;

	/**
	 * The Stop button only sets this flag. The print thread reads it after the driver call
	 * returns, so output already sent to the register still completes.
	 */
	public final Handler stopHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			stop = true;
			return true;
		}
	});

	/** Конструктор.
	 *@param owner - Activity, которое инициирует печать
	 *@param agentName - Агент, от которого выполняется печать. Может быть пустой строкой
	 * @param doc - Подготовленный документ для печати.
	 * @param recipient - Получатель фискального чека.
	 */
	public BuyerCheckPrinter(AppCompatActivity owner, String agentName, PrintableDocumentCheck doc, BuyerCheckRecipient recipient) {
		super();
		activity = owner;
		this.doc = doc;
		this.agentName = agentName;
		this.recipient = recipient;
	}

	/** Начать печать (с диалогом). */
	public void print(int formType) throws MessageException {
		// Проверить редакцию программы
		PrintAppPreferences prefs = new PrintAppPreferences(0, activity, false);
		// Printing is allowed only in the Pro and Demo editions.
		if (prefs.getEdition() != DrariLixEditionEnum.Pro && prefs.getEdition() != DrariLixEditionEnum.Demo) {
			throw new MessageException(activity, R.string.msgPrintOnlyPro);
		}
		// Проверить, не запущен ли поток
		if (thread != null) {
			// Only one print at a time. CheckPrintThread clears thread when it finishes, under a lock
			// on activity.
			throw new MessageException(activity, R.string.msgPrinterBusy);
		}
		// Инициализировать диалог
		if (printDialog == null) {
			// The dialog is built once and reused for later prints. It is not cancelable, so only
			// the Stop button, which posts to stopHandler, interrupts printing.
			printDialog = new ProgressDialog(activity);
			printDialog.setCancelable(false);
			printDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.stop), stopHandler.obtainMessage());
			printDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(@NonNull DialogInterface dialog) {
				}
			});
		}
		// Запустить поток
		thread = new CheckPrintThread(this, formType);
		thread.start();
	}


}
