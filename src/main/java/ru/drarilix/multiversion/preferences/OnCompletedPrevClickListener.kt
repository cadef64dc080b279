/*
 * Handles clicks on the wizard navigation buttons of ConnectAccSystemActivity, picking the next
 * frame from the classId given at construction and the search-method radio button that is checked.
 * Value 1 also starts the chosen search: QR attaches the activity's barcode listener and opens the
 * camera scanner for QR codes, while local network builds a new list adapter, prepares a broadcast
 * UDP socket, starts the receiver and schedules a repeating timer task. Any other value cancels
 * that timer first, so the activity's searchTimer field is the state shared between clicks.
 */
package ru.drarilix.multiversion.preferences

import android.view.View
import com.google.zxing.BarcodeFormat
import ru.drarilix.common.Log
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.pelsatro.app.ItemButtonAdapter
import ru.pelsatro.app.MainForm.TaskGpsStatus
import java.net.DatagramSocket
import java.util.Timer

class OnCompletedPrevClickListener(private val activity: ConnectAccSystemActivity, private val classId: Int) : View.OnClickListener
{
    override fun onClick(view: View)
    {
       // Value 0 only switches frames, 1 starts a search and switches, and every other value stops
       // the periodic search and switches; each branch returns right after.
       when(classId)
       {
           0->{
               // The radio buttons are tested in a fixed order (QR code, local network, Sky), and
               // the direct-connection frame is the fallback when none of those three is checked.
               if (activity.binding.radioSearchAccSystemQRCode.isChecked)
               {
                   activity.goToFrame(activity.binding.frameConnectionMethod)
               } else if (activity.binding.radioSearchAccSystemLocalNet.isChecked)
               {
                   activity.goToFrame(activity.binding.frameSearchResults)
               } else if (activity.binding.radioSearchAccSystemSky.isChecked)
               {
                   activity.goToFrame(activity.binding.frameSkyParameters)
               } else
               {
                   activity.goToFrame(activity.binding.frameDirectConnectParameters)
               }
               return
           }
           1->{
               //Определяем и активируем способ поиска сервера системы доступа
               if (activity.binding.radioSearchAccSystemQRCode.isChecked)
               {
                   ExternalBarcodeSource.attachBarcodeListener(activity.listenerBarcode)
                   ExternalBarcodeSource.startCameraBarcodeScanner(
                       activity,
                       arrayOf(BarcodeFormat.QR_CODE)
                   )
               } else if (activity.binding.radioSearchAccSystemLocalNet.isChecked)
               {
                   // A new adapter is made on each click, so results from an earlier local search
                   // leave the list.
                   activity.adapterAccSystems = ItemButtonAdapter(activity)

                   activity.binding.listAccSystems.adapter = activity.adapterAccSystems

                   try
                   {
                       synchronized(Any())
                       {
                           // The socket is made once and then reused, with broadcast enabled and a
                           // 1000 ms receive timeout so that blocking reads return on a regular
                           // basis.
                           if (activity.socket == null)
                           {
                               activity.socket = DatagramSocket()
                               activity.socket!!.broadcast = true
                               activity.socket?.soTimeout = 1000
                           }
                       }
                       // This check keeps start() from being called while the receiver is still
                       // running.
                       if (!activity.udpBroadcastReceiver.isAlive)
                       {
                           activity.udpBroadcastReceiver.start()
                       }
                       //Если до этого запускали таймер поиска
                       val tmpSBT = activity.searchTimer
                       if (tmpSBT != null)
                       {
                           //то пришло время его уничтожить
                           tmpSBT.cancel()
                           tmpSBT.purge()
                           activity.searchTimer = null
                       }
                       //запускаем периодический поиск
                       activity.searchTimer = Timer()
                       // The task runs at once (delay 0) and then every 15000 ms until a later
                       // click cancels the timer.
                       activity.searchTimer!!.schedule(
                           TaskGpsStatus(4, activity),
                           0,
                           15000
                       )
                   } catch (e: Exception)
                   {
                       // A failure while setting up the socket, the receiver or the timer is only
                       // logged, and the frame switch below still happens.
                       Log.logError(e)
                   }

                   activity.goToFrame(activity.binding.frameSearchResults)
               } else if (activity.binding.radioSearchAccSystemSky.isChecked)
               {
                   activity.goToFrame(activity.binding.frameSkyParameters)
               } else
               {
                   activity.goToFrame(activity.binding.frameDirectConnectParameters)
               }
               return
           }
           else->{
                   // Cancelling stops the timer and its scheduled task, and purge clears that task
                   // from the queue. Nulling the field lets a later click create a fresh timer.
                   val tmpSBT = activity.searchTimer
                   if (tmpSBT != null)
                   {
                       //то пришло время его уничтожить
                       tmpSBT.cancel()
                       tmpSBT.purge()
                       activity.searchTimer = null
                   }
                   // Unlike value 0, here both the QR-code and local-network options return to the
                   // connection-method frame.
                   if (activity.binding.radioSearchAccSystemQRCode.isChecked)
                    {
                        activity.goToFrame(activity.binding.frameConnectionMethod)
                    } else if (activity.binding.radioSearchAccSystemLocalNet.isChecked)
                    {
                        activity.goToFrame(activity.binding.frameConnectionMethod)
                    } else if (activity.binding.radioSearchAccSystemSky.isChecked)
                    {
                        activity.goToFrame(activity.binding.frameSkyParameters)
                    } else
                    {
                        activity.goToFrame(activity.binding.frameDirectConnectParameters)
                    }
                    return
           }
       }
    }
}
