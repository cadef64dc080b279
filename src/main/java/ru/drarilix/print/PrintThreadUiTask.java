package ru.drarilix.print;

import ru.drarilix.catalog.huawei.R;

/** Задача для обновления UI интерфейса в потоке печати фискального регистратора. */
public final class PrintThreadUiTask implements Runnable {
	public final int mode;
	public final CheckPrintThread printThread;

	public PrintThreadUiTask(CheckPrintThread printThread, int mode) {
		this.mode = mode;
		this.printThread = printThread;
	}

	@Override
	public void run() {
		// Must run on the UI thread. Mode 0 shows the progress dialog before printing. Any other
		// mode passes the recipient to the document and reports completion, whether the print
		// succeeded, was stopped or failed.
		switch (mode) {
			case 0: {
				CheckPrintThread thread = printThread;
				thread.owner.printDialog.setTitle(R.string.buyerCheck);
				thread.owner.printDialog.setMessage(thread.owner.activity.getString(R.string.preparePrint));
				thread.owner.printDialog.show();
				break;
			}
			default: {
				CheckPrintThread thread = printThread;
				if (thread.owner.recipient != null) {
					thread.owner.doc.onRecipient(thread.owner.recipient);
				}
				// X and Z reports (form types 5 and 6) run without a document.
				if (thread.owner.doc != null) thread.owner.doc.onComplete();
				break;
			}
		}
	}
}
