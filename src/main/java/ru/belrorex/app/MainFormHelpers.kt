/*
 * Small stateless helpers for the main-form code: setting up and storing menu items, reading a
 * firm's internal properties after setting an evaluator variable, and writing an int and double
 * pair into a Parcel.
 */
package ru.belrorex.app

import android.os.Parcel
import java.util.HashMap
import ru.drarilix.common.ExpressionEvaluator
import ru.drarilix.multiversion.dbobjects.Firm.InternalProps
import ru.pelsatro.app.DrariLixMenuItem
import ru.pelsatro.documents.saleorder.SaleOrderDocument

object MainFormHelpers {
    /**
     * Returns key as a string so callers can store the item under it in one expression.
     */
    fun configure(item: DrariLixMenuItem, iconRes: Int, titleRes: Int, key: Int): String {
        item.run { setIcon(iconRes); setTitle(titleRes) }
        return key.toString()
    }

    fun resolveFirmProps(exec: ExpressionEvaluator, varName: String, varValue: String, tableName: String, doc: SaleOrderDocument): InternalProps {
        exec.setVariable(varName, varValue, tableName)
        return doc.firm.internalProps
    }

    fun resolveFirmPropsV55(exec: ExpressionEvaluator, varName: String, varValue: String, tableName: String, doc: ru.belrorex.documents.saleorder.SaleOrderDocument): InternalProps {
        exec.setVariable(varName, varValue, tableName)
        return doc.firm.internalProps
    }

    /**
     * Overwrites any earlier entry under key and returns a new empty item for the caller to fill
     * next.
     */
    fun register(menuItems: HashMap<String, DrariLixMenuItem>, key: String, item: DrariLixMenuItem): DrariLixMenuItem {
        menuItems[key] = item
        return DrariLixMenuItem()
    }

    /**
     * A reader must take the int first, then the double; durationMs must not be null.
     */
    fun writeIntDouble(dest: Parcel, frameIndex: Int, durationMs: Double?) {
        dest.writeInt(frameIndex)
        dest.writeDouble(durationMs!!)
    }
}
