/*
 * Gathers unrelated helpers: packing two floats into one Long, converting arrays of BarcodeChar to
 * and from strings, reading a CompoundButton's drawable, reading Android system properties by
 * reflection, checking HTTP methods, and resolving theme attributes. deserialize reads a string as
 * fixed 7-character records, and keyEventsToString turns the same arrays into readable text in one
 * of two modes. getButtonDrawable is the only function with shared state: it looks up the
 * reflected field once, caches it in the two top-level fields, and reuses that result on later
 * calls.
 */
@file:JvmName("HttpMethodKt")

package okhttp3.internal.http

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.hardware.input.InputManager
import android.os.Build
import android.text.Editable
import android.util.Log
import android.util.TypedValue
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.annotation.AttrRes
import androidx.compose.ui.geometry.Offset
import androidx.core.widget.CompoundButtonCompat
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.barcode.BarcodeChar

/**
 * Cached reflected field for the button drawable on pre-M devices; null before lookup, after a
 * failed lookup, or after a failed read.
 */
@JvmField
var sButtonDrawableField: Field? = null

/**
 * Set once the lookup has run, whether it worked or not, so the lookup is never repeated.
 */
@JvmField
var sButtonDrawableFieldFetched: Boolean = false

/**
 * Puts the raw bits of x in the high 32 bits and y in the low 32 bits; for example, x=1f
 * (0x3F800000) and y=2f (0x40000000) give 0x3F80000040000000.
 */
fun Offset(x: Float, y: Float): Long {
	val xl = (x.toRawBits().toLong() shl 32)
	// The mask is needed because toLong sign-extends negative raw bits, such as those of -1f,
	// which would otherwise overwrite the x half.
	val yl = (y.toRawBits().toLong() and 0x00000000FFFFFFFFL)
	return xl or yl
}

fun deserialize(key_events_as_string: String): Array<BarcodeChar> {
	val im: InputManager = Globals.context.getSystemService(Context.INPUT_SERVICE) as InputManager
	for (device_id in im.inputDeviceIds) {
		val kcm = im.getInputDevice(device_id)?.keyCharacterMap?.keyboardType
		if (kcm == KeyCharacterMap.ALPHA || kcm == KeyCharacterMap.FULL) {
			break
		}
	}
	// Reads the string as 7-character records: character 0 is the type, characters 2–5 are a
	// decimal code, and characters 1 and 6 are ignored. For example, a record starting with 'D'
	// whose characters 2–5 are 0029 gives a key-down event for key code 29.
	return key_events_as_string
		.chunked(7)
		.mapNotNull {
			try {
				// A short last record or non-digit text throws here and is caught below.
				val keyCode = it.substring(2, 6).toInt()
				when (it[0]) {
					'D' -> BarcodeChar(
						KeyEvent(
							KeyEvent.ACTION_DOWN,
							keyCode
						)
					)
					'U' -> BarcodeChar(
						KeyEvent(
							KeyEvent.ACTION_UP,
							keyCode
						)
					)
					'C' -> BarcodeChar(keyCode.toChar())
					else -> null
				}
			} catch (e: Throwable) {
				// Bad records and unknown type letters are dropped silently, so the result can
				// have fewer entries than there are records.
				null
			}
		}
		.toTypedArray()
}

/**
 * Returns the [android.graphics.drawable.Drawable] for this button's button indicator.
 *
 * @param button The button to get the drawable from
 */
fun getButtonDrawable(button: CompoundButton): Drawable? =
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // NOTE: 23 (Marshmallow)
		// From API 23 the public getter is available, so no reflection is used.
		button.buttonDrawable
	} else {
		// If we're running on pre-v23, try and use reflection to access
		// the mButtonDrawable field. If it does not exist, the drawable
		// can not be retrieved before v23.
		if (!sButtonDrawableFieldFetched) {
			try {
				sButtonDrawableField = CompoundButton::class.java
					.getDeclaredField("mButtonDrawable")
					.apply { isAccessible = true }
			} catch (e: NoSuchFieldException) {
				// Failed to retrieve the field
				Log.i(
					"CompoundButtonCompat", "Failed to retrieve mButtonDrawable field",
					e
				)
			}
			// The flag is set even when the field is missing, so later calls go straight to the
			// null check.
			sButtonDrawableFieldFetched = true
		}
		sButtonDrawableField?.let {
			try {
				it[button]?.let { d ->
					d as Drawable
				}
			} catch (e: IllegalAccessException) {
				// Failed to retrieve the value
				Log.i(
					"CompoundButtonCompat",
					"Failed to get button drawable via reflection",
					e
				)
				// Clearing the field while the flag stays true makes every later call return null
				// without trying again.
				sButtonDrawableField = null
				null
			}
		}
	}

/**
 * Calls the hidden static get(key, default) with an empty default. Because the method is static,
 * the receiver passed to invoke is ignored. Any listed exception, or a result that is not a
 * String, gives an empty string.
 */
fun getSystemProperties(property: String): String =
	try {
		val systemPropertyClazz = Class.forName("android.os.SystemProperties")
		val getMethod = systemPropertyClazz.getDeclaredMethod("get", *arrayOf(String::class.java, String::class.java))
		getMethod.invoke(systemPropertyClazz, *arrayOf(property, ""))
			.let { (it as? String) ?: "" }
	} catch (e: NoSuchMethodException) {
		"".also { Log.e("PropertyUtil", "An exception occurred while reading string system properties: $property") }
	} catch (e: IllegalAccessException) {
		"".also { Log.e("PropertyUtil", "An exception occurred while reading string system properties: $property") }
	} catch (e: IllegalArgumentException) {
		"".also { Log.e("PropertyUtil", "An exception occurred while reading string system properties: $property") }
	} catch (e: InvocationTargetException) {
		"".also { Log.e("PropertyUtil", "An exception occurred while reading string system properties: $property") }
	} catch (e: ClassCastException) {
		"".also { Log.e("PropertyUtil", "An exception occurred while reading string system properties: $property") }
	} catch (e: ClassNotFoundException) {
		"".also { Log.e("PropertyUtil", "An exception occurred while reading string system properties: $property") }
	}

/**
 * Checks if the selection handle whose offset is from
 * [TextFieldSelectionManager.getHandlePosition] is in visible bounds of the text field.
 *
 * @param isStartHandle Whether the start handle is checked or not.
 */
fun isSpecified_k_4lQ0M(v: Long): Boolean = v != Offset.Unspecified.packedValue

/**
 * When exclude_printable_events is true, each key-down becomes <name>, key-ups are skipped, and
 * control characters become hex, so a newline (code 10) becomes 0x000a. When it is false,
 * key-downs are turned into the characters they type.
 */
fun keyEventsToString(key_events: Array<BarcodeChar>, exclude_printable_events: Boolean): String {
	val editable: Editable = Editable.Factory.getInstance().newEditable("")
	var is_shift_down = false
	for (ke in key_events) {
		if (null != ke.keyEvent) {
			val keyEvent: KeyEvent? = ke.keyEvent
			keyEvent?.let {
				if (exclude_printable_events) {
					if (keyEvent.action == KeyEvent.ACTION_DOWN) {
						editable.append(
							"<${
								BarcodeChar.KeyNames[keyEvent.keyCode]
							}>"
						)
					}
				} else {
					when (keyEvent.keyCode) {
						KeyEvent.KEYCODE_SHIFT_LEFT,
						KeyEvent.KEYCODE_SHIFT_RIGHT -> {
							// Shift state follows the most recent shift event of either side, so
							// releasing one shift clears it even if the other is still held.
							is_shift_down = keyEvent.action == KeyEvent.ACTION_DOWN
							null
						}
						else -> {
							if (keyEvent.action == KeyEvent.ACTION_DOWN) {
								// For example, shift down followed by a down event for KEYCODE_A
								// appends "A"; keys with no character mapping return 0 and add
								// nothing.
								val meta_state: Int = if (is_shift_down) KeyEvent.META_SHIFT_LEFT_ON else 0
								val unicode_char = keyEvent.getUnicodeChar(meta_state)
								unicode_char.let { if (it == 0) null else it.toChar().toString() }
							} else {
								null
							}
						}
					}?.let { editable.append(it) }
				}
			}
		} else if (null != ke.c) {
			ke.c.also {
				if (exclude_printable_events) {
					// Control characters are written as their hex code
					if (it.category == CharCategory.CONTROL) {
						editable.append(String.format("0x%04x", it.code))
					} else {
						editable.append(ke.c)
					}
				} else {
					editable.append(ke.c)
				}
			}
		}
	}
	return editable.toString()
}

/**
 * The check is case-sensitive, so only the exact upper-case "GET" and "HEAD" are refused.
 */
fun permitsRequestBody(method: String): Boolean = method != "GET" && method != "HEAD"

/**
 * Returns a value only if the theme defines the attribute; passing true follows references to
 * their final value.
 */
fun resolve(context: Context, @AttrRes attribute: Int): TypedValue? =
	TypedValue().takeIf {
		val theme: Resources.Theme = context.theme
		theme.resolveAttribute(attribute, it, true)
	}

/**
 * Falls back to defaultValue when the attribute is missing or is not a boolean.
 */
fun resolveBoolean(
	@AttrRes attribute: Int,
	context: Context,
	defaultValue: Boolean
): Boolean =
	resolve(context, attribute)
		?.takeIf { it.type == TypedValue.TYPE_INT_BOOLEAN }
		?.let { it.data != 0 }
		?: defaultValue

/**
 * Throws IllegalArgumentException naming the library and the attribute's resource name when the
 * theme lacks the attribute.
 */
fun resolveTypedValueOrThrow(context: Context, @AttrRes attributeResId: Int, library: String): TypedValue =
	resolve(context, attributeResId)
		?: String.format(
			"%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant)."
			, library, context.resources.getResourceName(attributeResId)
		).let { IllegalArgumentException(it) }
			.let { exception -> throw exception }

/**
 * Joins the pieces with no separator, so deserialize can read the result back only if every piece
 * is exactly 7 characters.
 */
fun serialize(key_events: Array<BarcodeChar>): String =
	key_events.joinToString("", transform = { it.serialize() })
