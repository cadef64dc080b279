/*
 * Shows and edits the sky-server settings of one database, chosen by the "DatabaseName" intent
 * extra. updateList reads the values from DatabaseParams and its Preferences, builds a list of
 * ViewItem rows and installs one ViewAdapter as both the list adapter and the click listener. Each
 * row's onClick opens a dialog, writes the new value back to the same DatabaseParams and then
 * calls updateList again. Rows hold only copies of the values they were built with, so the list
 * must be rebuilt after every save for the new value to appear.
 */
package ru.drarilix.multiversion.communication

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale
import kotlin.math.roundToInt
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.DrariLixListActivity
import ru.drarilix.multiversion.ViewAdapter
import ru.drarilix.multiversion.ViewItem
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.preferences.DatabaseSettingsActivity
import ru.drarilix.multiversion.preferences.DatabasesSettingsActivity

class SkyServerSettingsActivity : DrariLixListActivity(0) {
	/**
	 * Set by updateList and read by every row's save handler to look up the same DatabaseParams
	 * again; it stays empty until an intent with the extra has been handled.
	 */
	var databaseName = ""

	/**
	 * The list is rebuilt on every resume, so values changed elsewhere while this screen was in
	 * the background appear when it returns.
	 */
	override fun onResume() {
		super.onResume()

		updateList()
	}

	fun updateList() {
		val intent = intent
		// Without the extra, the method returns before touching the adapter, and the list keeps
		// whatever it showed before.
		databaseName = intent.getStringExtra("DatabaseName") ?: return

		val params = DatabaseParams.getParamsByName(databaseName)
		val preferences = params.Preferences
		val skyServerProxy = params.skyServerProxy
		var address: String? = ""
		// A failed read leaves the default, so address falls back to "" and port to 0 rather than
		// aborting the screen.
		try {
			address = preferences.getString("SkyServerProxyAddress", "")
		} catch (e: Exception) {
		}
		checkNotNull(address)
		var port = 0
		try {
			port = preferences.getInt("SkyServerProxyPort", 0)
		} catch (e: Exception) {
		}
		// Row order is: account code, account password, then on API 26 and above the proxy
		// database row, plus proxy address and port only when skyServerProxy is set, and finally
		// the SkyServerItem row.
		val listItems = ArrayList<ViewItem>()
		val accSystemCode = params.accSystemCode
		listItems.add(AddressProxyItem(this, accSystemCode ?: "", listView, 1))
		val accSystemPassword = params.accSystemPassword
		listItems.add(AddressProxyItem(this, accSystemPassword ?: "", listView, 2))
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			listItems.add(DatabasesSettingsActivity.DatabaseItem(this, skyServerProxy, listView))

			if (skyServerProxy != null) {
				listItems.add(AddressProxyItem(this, address, listView, 0))
				listItems.add(PortProxyItem(this, port, listView))
			}
		}
		val useSkyServer = params.useSkyServer
		listItems.add(DatabaseSettingsActivity.SkyServerItem(this, useSkyServer, listView))

		val adapter = ViewAdapter(listItems.toTypedArray())
		setListAdapter(adapter)
		listView.onItemClickListener = adapter
	}

	/**
	 * One row class serves three fields, selected by kind: 0 is the proxy address, 1 the account
	 * system code and any other value the account password. The value is held as a string under
	 * the name address for all three kinds.
	 */
	class AddressProxyItem(private val activity: SkyServerSettingsActivity, private val address: String,
						   private val viewParent: ListView, private val kind: Int) : ViewItem() {

		override fun getView(): View = when (kind) {
				0 -> {
					val convertView = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, viewParent, false)
					val viewGroup = convertView as ViewGroup
					val text1 = viewGroup.findViewById<TextView>(android.R.id.text1)
					val text2 = viewGroup.findViewById<TextView>(android.R.id.text2)
					text1.setText(R.string.proxyAddress)
					text2.text = address
					viewGroup
				}
				1 -> {
					val convertView = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, viewParent, false)
					val viewGroup = convertView as ViewGroup
					val text1 = viewGroup.findViewById<TextView>(android.R.id.text1)
					val text2 = viewGroup.findViewById<TextView>(android.R.id.text2)
					text1.setText(R.string.accSystemCode)
					text2.text = address
					viewGroup
				}
				else -> {
					val convertView = activity.layoutInflater.inflate(android.R.layout.simple_list_item_2, viewParent, false)
					val viewGroup = convertView as ViewGroup
					val text1 = viewGroup.findViewById<TextView>(android.R.id.text1)
					val text2 = viewGroup.findViewById<TextView>(android.R.id.text2)
					text1.setText(R.string.accSystemPassword)
					text2.text = address
					// Only the password row masks its shown value.
					text2.transformationMethod = PasswordTransformationMethod.getInstance()
					viewGroup
				}
			}

		override fun onClick() {
			when (kind) {
				0 -> {
					// If the theme resolves actionBarStyle, a Material builder is used, otherwise
					// the platform builder; exactly one of the two is non-null afterwards, which
					// the later `?:` chains rely on.
					val builder: AlertDialog.Builder?
					val builderCompat: MaterialAlertDialogBuilder?
					run {
						val typedValue = TypedValue()
						val theme = activity.theme
						if (theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)) {
							builderCompat = MaterialAlertDialogBuilder(activity)
							builder = null
						} else {
							builder = AlertDialog.Builder(activity)
							builderCompat = null
						}
					}

					val layout = LinearLayout(activity)
					// Converts 16 dp to pixels, for example density 2.75 gives 44 px; -1 and -2
					// below are MATCH_PARENT and WRAP_CONTENT.
					val padding = (activity.resources.displayMetrics.density * 16).roundToInt()
					layout.layoutParams = ViewGroup.LayoutParams(-1, -2)
					layout.setPadding(padding, padding, padding, padding)

					val address = EditText(activity)
					address.isSingleLine = true
					address.setText(this.address)
					// Places the cursor after the existing text so the user can append to it.
					address.setSelection(this.address.length)
					address.layoutParams = ViewGroup.LayoutParams(-1, -2)
					layout.addView(address)
					builderCompat?.setView(layout) ?: builder!!.setView(layout)
					address.inputType = InputType.TYPE_CLASS_TEXT
					builderCompat?.setTitle(R.string.proxyAddress) ?: builder!!.setTitle(R.string.proxyAddress)
					// The button gets a null listener here, and its click handling is replaced
					// after show, when getButton can return it.
					builderCompat?.setPositiveButton(R.string.ok, null) ?: builder!!.setPositiveButton(R.string.ok, null)
					var dialog: Dialog? = builderCompat?.create()
					if (dialog == null) {
						dialog = builder!!.create()
					}
					dialog.show()

					val okButton: View?
					if (dialog is AlertDialog) {
						okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					} else if (dialog is androidx.appcompat.app.AlertDialog) {
						okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					} else {
						okButton = null
					}

					// Setting the button's own listener replaces the dialog's automatic dismiss,
					// so the dialog closes only through the explicit dismiss below.
					okButton!!.setOnClickListener {
						val params = DatabaseParams.getParamsByName(activity.databaseName)
						params.Preferences.edit().putString("SkyServerProxyAddress", address.text.toString()).apply()
						dialog?.dismiss()
						activity.updateList()
					}
				}
				1 -> {
					val symbols = arrayOf("-")
					// The stored code is split on "-" into up to three fields: "AB1-CD2" fills the
					// first two and leaves the third empty, an empty code puts "" in the first,
					// and any pieces after the third are ignored.
					val pieces = address.split(symbols[0]).toTypedArray()

					val dialogBuilder = MaterialAlertDialogBuilder(activity)
					dialogBuilder.setTitle(R.string.accSystemCode)

					val layout = LinearLayout(activity)
					val padding = (activity.resources.displayMetrics.density * 16).roundToInt()
					layout.layoutParams = ViewGroup.LayoutParams(-1, -2)
					layout.setPadding(padding, padding, padding, padding)

					val layoutAccSystemCode = activity.layoutInflater.inflate(R.layout.acc_system_code, null) as ViewGroup
					val editCode1 = layoutAccSystemCode.findViewById<EditText>(R.id.editCode1)
					val editCode2 = layoutAccSystemCode.findViewById<EditText>(R.id.editCode2)
					val editCode3 = layoutAccSystemCode.findViewById<EditText>(R.id.editCode3)
					if (pieces.isNotEmpty()) {
						editCode1.setText(pieces[0])
					}
					if (pieces.size > 1) {
						editCode2.setText(pieces[1])
					}
					if (pieces.size > 2) {
						editCode3.setText(pieces[2])
					}
					layoutAccSystemCode.layoutParams = ViewGroup.LayoutParams(-1, -2)
					layout.addView(layoutAccSystemCode)
					dialogBuilder.setView(layout)

					// A non-null listener is passed only so the button exists; its real handler is
					// set after show.
					dialogBuilder.setPositiveButton(R.string.ok) { _, _ -> }
					dialogBuilder.setNegativeButton(R.string.cancel, null)

					val dialog = dialogBuilder.show()

					// A Material builder yields an androidx AlertDialog, so both dialog types are
					// handled when the positive button is fetched.
					val button = if (dialog is AlertDialog) dialog.getButton(DialogInterface.BUTTON_POSITIVE) else (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)

					button.setOnClickListener(object : View.OnClickListener {

						override fun onClick(v: View) {
							val token1 = editCode1.text
							val token2 = editCode2.text
							val token3 = editCode3.text
							// The three fields are always joined with two dashes, so a stored code
							// has the form x-y-z even when some fields are empty.
							var newCode = "$token1-$token2-$token3"
							// Trim leading and trailing whitespace and control characters
							var i = 0
							var len = newCode.length - 1
							var flag = false
							// Walks forward past leading characters with code 32 or lower, then
							// backward past trailing ones. For "  ab " this ends with i=2 and
							// len=3, so the substring is "ab".
							while (i <= len) {
								val chr = newCode[if (flag) len else i].code <= 32
								if (flag) {
									if (chr) {
										--len
									} else {
										break
									}
								} else if (chr) {
									++i
								} else {
									flag = true
								}
							}
							newCode = newCode.subSequence(i, len + 1).toString()
							val contextLocale = activity.contextLocale
							val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								contextLocale.resources.configuration.locales.get(0) ?: Locale.getDefault()
							} else {
								@Suppress("DEPRECATION")
								contextLocale.resources.configuration.locale
							}
							// Upper-casing happens before validation, so lowercase input is
							// accepted and stored in upper case.
							newCode = newCode.uppercase(locale)
							val plainCode = newCode.replace("-", "")
							// The twelfth character is a check digit: the sum of the first eleven digits modulo 33
							var valid = false
							// After the dashes are removed, exactly 12 characters are required;
							// for example, eleven "1"s each map to 0, their sum is 0, and the
							// twelfth character must be "1", the alphabet's position 0.
							if (plainCode.length == 12) {
								try {
									val alphabet = "123456789ABCDEFGHJKLMNPQRSTUVWXYZ"
									var allKnown = true
									var sum = 0
									for (index in 0 until 11) {
										val digit = alphabet.indexOf(plainCode[index])
										if (digit < 0) {
											allKnown = false
											break
										}
										sum += digit
									}
									val checkDigit = alphabet.indexOf(plainCode[11])
									valid = checkDigit >= 0 && allKnown && sum % 33 == checkDigit
								} catch (e: Exception) {
								}
							}
							// On an invalid code an error dialog is shown on top, and the input
							// dialog stays open with the user's text.
							if (!valid) {
								val builder = MaterialAlertDialogBuilder(activity)
								builder.setTitle(R.string.error)
								builder.setMessage(R.string.invalidCode)
								builder.setPositiveButton(R.string.ok, null)
								builder.show()
								return
							}

							val params = DatabaseParams.getParamsByName(activity.databaseName)
							// Only a code that passed the check is stored, and it keeps its
							// dashes.
							params.accSystemCode = newCode

							dialog.dismiss()

							activity.updateList()
						}
					})
				}
				else -> {
					// The password dialog always uses the Material builder.
					val builder = MaterialAlertDialogBuilder(activity)
					val layout = LinearLayout(activity)
					val padding = (activity.resources.displayMetrics.density * 16).roundToInt()
					layout.layoutParams = ViewGroup.LayoutParams(-1, -2)
					layout.setPadding(padding, padding, padding, padding)
					val address = EditText(activity)
					address.layoutParams = ViewGroup.LayoutParams(-1, -2)
					address.isSingleLine = true
					address.setText(this.address)
					layout.addView(address)
					builder.setView(layout)
					// The password variation hides the typed characters in the edit field.
					address.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
					builder.setTitle(R.string.accSystemPassword)
					// This dialog keeps the standard button behaviour, so it closes on OK whether
					// or not the text changed.
					builder.setPositiveButton(R.string.ok) { _, _ ->
						val params = DatabaseParams.getParamsByName(activity.databaseName)
						params.accSystemPassword = address.text.toString()
						activity.updateList()
					}
					builder.show()
				}
			}
		}
	}

	/**
	 * Row showing the proxy port; its dialog mirrors the proxy address flow but stores an Int
	 * under "SkyServerProxyPort".
	 */
	class PortProxyItem(private val activity: SkyServerSettingsActivity, val port: Int, private val viewParent: ListView) : ViewItem() {

		override fun getView(): View {
				val convertView = activity.layoutInflater.inflate(
						android.R.layout.simple_list_item_2,
						viewParent,
						false
				)
				val viewGroup = convertView as ViewGroup
				val text1 = viewGroup.findViewById<TextView>(android.R.id.text1)
				val text2 = viewGroup.findViewById<TextView>(android.R.id.text2)
				text1.setText(R.string.proxyPort)
				text2.text = port.toString()

				return viewGroup
			}

		override fun onClick() {
			val builder: AlertDialog.Builder?
			val builderCompat: MaterialAlertDialogBuilder?
			run {
				val typedValue = TypedValue()
				val theme = activity.theme
				if (theme.resolveAttribute(R.attr.actionBarStyle, typedValue, true)) {
					builderCompat = MaterialAlertDialogBuilder(activity)
					builder = null
				} else {
					builder = AlertDialog.Builder(activity)
					builderCompat = null
				}
			}

			val layout = LinearLayout(activity)
			val padding = (activity.resources.displayMetrics.density * 16).roundToInt()
			layout.layoutParams = ViewGroup.LayoutParams(-1, -2)
			layout.setPadding(padding, padding, padding, padding)

			val address = EditText(activity)
			address.isSingleLine = true
			val newText = port.toString()
			address.setText(newText)
			address.setSelection(newText.length)
			address.layoutParams = ViewGroup.LayoutParams(-1, -2)
			layout.addView(address)
			builderCompat?.setView(layout) ?: builder!!.setView(layout)
			// The numeric input type brings up a digit keyboard, but the text is still parsed on
			// save.
			address.inputType = InputType.TYPE_CLASS_NUMBER
			builderCompat?.setTitle(R.string.proxyPort) ?: builder!!.setTitle(R.string.proxyPort)
			builderCompat?.setPositiveButton(R.string.ok, null) ?: builder!!.setPositiveButton(R.string.ok, null)
			var dialog: Dialog? = builderCompat?.create()
			if (dialog == null) {
				dialog = builder!!.create()
			}
			dialog.show()
			val okButton: View? = if (dialog is AlertDialog) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
			} else if (dialog is androidx.appcompat.app.AlertDialog) {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
			} else {
				null
			}

			okButton!!.setOnClickListener {
				// Empty text, non-digits or a value outside the Int range give null, so nothing is
				// saved and the dialog stays open.
				val newPort = address.text.toString().toIntOrNull() ?: return@setOnClickListener
				val params = DatabaseParams.getParamsByName(activity.databaseName)
				params.Preferences.edit().putInt("SkyServerProxyPort", newPort).apply()
				dialog?.dismiss()
				activity.updateList()
			}
		}
	}
}
