package ru.drarilix.print;

import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.huawei.hms.push.LoggingThread;

import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.io.PrinterFileInterface;

/** Рабочий поток печати. Может быть запущен только ОДИН экземпляр этого класса! */
public final class CheckPrintThread extends LoggingThread {
	public final int formType;
	/** Владелец. */
	public final BuyerCheckPrinter owner;

	/**Конструктор.
	 *@param owner - Владелец, управляющий печатью чека.
	 * @param formType - определяет тип формы
	 */
	public CheckPrintThread(BuyerCheckPrinter owner, int formType) {
		super(1);
		this.owner = owner;
		this.formType = formType;
	}

	/** Вывести операцию печати на фискальный регистратор.
	 * При ошибках печати будет возбуждено исключение MessageException. */
	@SuppressWarnings("SwitchStatementWithoutDefaultBranch")
	public void printNewCheck() throws MessageException {
		// formType selects the operation: 1 Sale, 2 Order, 3 Payment, 4 Return, 5 X report, 6 Z
		// report. Any other value prints nothing.
		switch (formType - 1) {
			case 0:
				owner.drv.Sale(owner.interf, owner.doc, owner.agentName, owner.recipient);
				break;
			case 1:
				owner.drv.Order(owner.interf, owner.doc, owner.agentName, owner.recipient);
				break;
			case 2:
				owner.drv.Payment(owner.interf, owner.doc, owner.agentName, owner.recipient);
				break;
			case 3:
				owner.drv.Return(owner.interf, owner.doc, owner.agentName, owner.recipient);
				break;
			case 4:
				owner.drv.xReport(owner.interf, owner.agentName);
				break;
			case 5:
				owner.drv.zReport(owner.interf, owner.agentName);
				break;
		}
	}

	@Override
	public void run() {
		// Holding printingInProgress keeps print threads of the same printer from overlapping.
		synchronized (owner.printingInProgress) {
			owner.stop = false;
			Looper.prepare(); // Для инициализации Handler.
			PowerManager pm = (PowerManager) owner.activity.getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the device awake. It is acquired below with a 30000 ms timeout,
			// so it lapses by itself if printing takes longer.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, CheckPrintThread.class.getName());
			owner.activity.runOnUiThread(new PrintThreadUiTask(this, 0));
			ExpressionEvaluator eval = new ExpressionEvaluator(owner.activity);
			// Получить установленный драйвер
			PrintAppPreferences prefs = new PrintAppPreferences(0, owner.activity, false);
			owner.drv = prefs.getFRDriver(owner.activity);
			// Получить настроенный интерфейс связи с регистратором
			owner.interf = owner.drv == null ? null : prefs.getFRInterface(owner.activity);
			if (owner.interf != null) owner.drv.init(owner.activity, owner.interf, prefs);
			// A check document with a non-empty check number is repeated instead of being printed
			// as a new check.
			try {
				// Без драйвера или интерфейса печать не выполняется, но ресурсы освобождаются.
				if (owner.interf == null) throw new InterruptedException();
				// Запрет сна (на 30 секунд)
				wakeLock.acquire(30000);
				// Печатаем/повторяем
				if (owner.doc instanceof PrintableDocumentCheck
						&& !((PrintableDocumentCheck) owner.doc).getCheckNumber().isEmpty()) {
					// Выполнить повтор предыдущего документа
					owner.drv.repeatDocument(owner.interf, (PrintableDocumentCheck) owner.doc,
							owner.agentName);
				} else {
					printNewCheck();
				}
				// A stop is noticed only after the driver call. It is thrown as
				// InterruptedException so that no error is shown.
				if (owner.stop) throw new InterruptedException();
			} catch (InterruptedException ignored) {
			} catch (Exception e) {
				Log.trace(e);
				Log.logError(e);
				// Errors are logged and reported on the UI thread; the completion task below still
				// runs.
				owner.activity.runOnUiThread(() -> Log.alertError(owner.activity, e));
			}
			// Runs after success, stop or error alike; without a driver nothing was printed.
			if (owner.interf != null) owner.activity.runOnUiThread(new PrintThreadUiTask(this, 1));
			// Освобождаем все ресурсы калькулятора.
			eval.close();
			// Освобождение ресурсов.
			if (owner.printDialog != null) owner.printDialog.dismiss();
			if (owner.interf != null) {
				owner.interf.close(owner.activity);
				// Если используется файловый интерфейс, дождаться сигнала от владельца окна
				if (owner.interf instanceof PrinterFileInterface) {
					synchronized (owner.activity) {
						try {
							owner.activity.wait();
						} catch (InterruptedException ignored) {
						}
					}
				}
			}
			owner.drv = null;
			owner.interf = null;
			// thread is cleared under the activity monitor, the same one used by the
			// file-interface wait.
			synchronized (owner.activity) {
				owner.thread = null;
			}
			// The timed lock may already have expired, so it is released only if still held.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
}
