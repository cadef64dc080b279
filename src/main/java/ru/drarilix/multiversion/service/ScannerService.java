package ru.drarilix.multiversion.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.drarilix.multiversion.Globals;

/** Отдельный сервис для подключения Bluetooth сканера. */
public class ScannerService extends IntentService {
	/** Поток сканирования. */
	public ScannerThread scannerThread = null;

	/** Массив всех подключаемых клиентов. */
	public final ArrayList<Messenger> clients = new ArrayList<>();

	/** Target we publish for clients to send messages to. */
	public final Messenger messenger = new Messenger(new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			// Message code 1 registers msg.replyTo as a client and 2 removes it; other codes are
			// ignored. Barcodes go only to the client registered last.
			switch (msg.what) {
                case 1:
                    clients.add(msg.replyTo);
                    break;
                case 2:
                    clients.remove(msg.replyTo);
                    break;
            }
			return true;
		}
	}));

	/** Конструктор. */
	public ScannerService() {
		super(ScannerService.class.getSimpleName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients talk to the service only through this Messenger.
		return messenger.getBinder();
	}

	/**
	 * Left empty: the scanner work happens in ScannerThread, started from onCreate.
	 */
	@Override
	public void onHandleIntent(Intent intent) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Проверить, нужно ли использовать Bluetooth-сканер.
		SharedPreferences prefs = Globals.context.getSharedPreferences("Global", MODE_PRIVATE);
		boolean useScanner = false;
		try {
			// If a value of another type is stored under this key, getBoolean throws and the
			// scanner stays off.
			useScanner = prefs.getBoolean("UseExternalBarcodeScanner", false);
		} catch (Exception e) {
			/* Этот момент возможен, если в других настройках SharedPreferences появится параметр, совпадающий по
			* имени с UseExternalBarcodeScanner */
		}
		if (useScanner) {
			scannerThread = new ScannerThread(this);
			scannerThread.start();
		}
	}

	@Override
	public void onDestroy() {
		if (scannerThread != null) {
			// Closing the socket breaks the thread's blocked read so the thread can exit.
			scannerThread.stopScanner();
			scannerThread = null;
		}
		super.onDestroy();
	}
}
