package ru.drarilix.multiversion.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.hms.push.LoggingThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.Log;
import ru.drarilix.multiversion.Globals;

/** Поток чтения данных со сканера. */
public final class ScannerThread extends LoggingThread {
	/** Адаптер. */
	public BluetoothAdapter btAdapter = null;

	public final ScannerService service;	/* Для отображения сообщений. */
	private final Handler mainHandler = new Handler(Globals.context.getMainLooper());

	/** Установлен ли флаг для запуска сканера. */
	public volatile boolean started = false;
	/** Set by stopScanner; unlike started, the thread never sets it back. */
	private volatile boolean stopped = false;

	/** Сокет подключения к сканеру. */
	public volatile BluetoothSocket scannerSocket = null;
	/** Объект, под которым поток создаёт и подключает scannerSocket; stopScanner его не ждёт. */
	public final Object scannerSocketSync = new Object();

	/** Читалка со сканера. */
	public BufferedReader reader;

	/** Считанный штрихкод. */
	public String barcode;

	/** Конструктор. */
	public ScannerThread(ScannerService owner) {
		super(1);
		service = owner;
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Daemon, so a read blocked on the scanner does not keep the process alive.
		setDaemon(true);
	}

	@Override
	public void run() {
		// Without an adapter the device has no Bluetooth, and the thread ends without opening a
		// socket.
		if (btAdapter == null) {
			Log.logError(service.getString(R.string.msgScanerNoAdapter));
			return;
		}
		// Получить адрес сканера.
		SharedPreferences prefs = Globals.context.getSharedPreferences("Global", Context.MODE_PRIVATE);
		String address = "";
		try {
			/* Этот момент возможен, если в других настройках SharedPreferences появится параметр, совпадающий по
			* имени с ExternalBarcodeScannerDeviceAddress */
			address = prefs.getString("ExternalBarcodeScannerDeviceAddress", "");
		} catch (Exception e) {
		}
		// Получить объект устройства, с которым мы будем взаимодейстовать.
		BluetoothDevice bdevice = null;
		try {
			// An empty or malformed address makes getRemoteDevice throw; this is logged and
			// handled as "no device".
			bdevice = btAdapter.getRemoteDevice(address);
		} catch (Exception e) {
			Log.logError(e);
		}
		if (bdevice == null) {
			Log.logError(service.getString(R.string.msgScanerNoDevice));
			return;
		}
		// Создадим (но не соединяемся!) сокет.
		synchronized (scannerSocketSync) {
			// Creating the socket, connecting and building the reader all happen under
			// scannerSocketSync. stopScanner does not wait on it: its close makes a connect in
			// progress fail.
			try {
				scannerSocket = bdevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			} catch (IOException e) {
				Log.logError(e);
				return;
			}
			// А теперь пытаемся подключиться.
			try {
				// After a failed connect the socket is closed and set to null, so stopScanner
				// later finds nothing to close.
				scannerSocket.connect();
			} catch (IOException e) {
				try {
					scannerSocket.close();
				} catch (IOException e1) {
				}
				scannerSocket = null;
				return;
			}
			// Получить читалку данных
			try {
				reader = new BufferedReader(new InputStreamReader(scannerSocket.getInputStream()));
			} catch (IOException e) {
				Log.logError(e);
				try {
					scannerSocket.close();
				} catch (IOException e1) {
				}
				scannerSocket = null;
				return;
			}
		}
		Log.logSystemEvent(service.getString(R.string.msgBarcodeScannerOn));
		// Читаем в цикле, пока не остановят. A stopScanner that came before this point leaves
		// started false, and the socket is closed below.
		started = !stopped;
		while (started) {
			try {
				while (true) {
					String tmp = reader.readLine();
					// A null line means the scanner disconnected: reading stops.
					if (tmp == null) {
						started = false;
						break;
					}
					barcode = tmp.trim();
					// Lines that are only whitespace are skipped, e.g. "  \r" trims to empty.
					if (barcode.length() == 0) continue;
					// Отправить штрихкод последнему подключенному клиенту
					ArrayList<Messenger> clients = service.clients;
					// With no registered clients the barcode is read and dropped.
					if (clients.isEmpty()) continue;
					try {
						Message message = Message.obtain(null, 3);
						Bundle data = new Bundle();
						data.putString("Barcode", barcode);
						message.setData(data);
						// The barcode goes only to the most recently registered client, as message
						// code 3 under key "Barcode". A RemoteException from that client is
						// ignored.
						clients.get(clients.size() - 1).send(message);
					} catch (RemoteException e) {
					}
				}
			} catch (IOException e) {
				// A read error means the connection is lost: reading stops.
				started = false;
			}
		}
		// The socket is also closed when the loop ends on its own.
		stopScanner();
	}

	/** Остановить сканер. */
	public void stopScanner() {
		// started is cleared before the close. The read that then fails throws IOException, and
		// the outer loop ends.
		started = false;
		stopped = true;
		// Закрыть сокет (не дожидаясь подключения, которое идёт под scannerSocketSync)
		BluetoothSocket socket = scannerSocket;
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
	}
}
