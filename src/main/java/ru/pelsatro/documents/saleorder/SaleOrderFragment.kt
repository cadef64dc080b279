/*
 * The base fragment of the sale-order screen, whose hooks do nothing by default. Subclasses
 * override them to draw the document, to check it before saving, to adjust the state on init, and
 * to react to activity results, new intents and visibility changes.
 */
package ru.pelsatro.documents.saleorder

import android.content.Intent

import androidx.fragment.app.Fragment

import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.documents.Warning

open class SaleOrderFragment : Fragment() {
	open fun render() : Unit {
	}

	@Throws(MessageException::class)
	open fun trySaveDoc(list: ArrayList<Warning>) : Unit  {
	}

	open fun init(state: SaleOrderState54) : SaleOrderState54 {
		return state}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Unit  {
	}

	open fun onNewIntent(intent: Intent) : Unit  {
	}

	open fun onVisibilityChanged(visible: Boolean) : Unit {
	}
}
